package com.ei.vvm.webservices.listener;

import com.ei.vvm.bo.CIdentificationData;
import com.ei.webservice.WebServiceListener;

/**
 * Callback for the version check; code carries the server's verdict, message and url are the
 * values the parser read inside the ver element.
 */
public interface IDEListener extends WebServiceListener {
	/**
	 * 
	 * @param user
	 *            L'utilisateur.
	 * @param code
	 *            Le code de vérification de version (0:ok, 1:avertissement,
	 *            2:suppression)
	 * @param message
	 *            Le message de vérification de version.
	 * @param url
	 *            l'url de l'application a utiliser si la version n'est pas a
	 *            jour
	 */
	public void onIDEResponse(CIdentificationData user, int code,
			String message, String url);
}

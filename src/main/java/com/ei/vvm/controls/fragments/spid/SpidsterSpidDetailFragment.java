/*
 * Detail template fragment that answers true from willDisplayASpidView.
 */
package com.ei.vvm.controls.fragments.spid;

import com.ei.vvm.controls.fragments.template.SpidsterDetailTemplate;

public class SpidsterSpidDetailFragment extends SpidsterDetailTemplate {
	@Override
	public boolean willDisplayASpidView() {
		return true;
	}
}

/*
 * List template fragment that answers true from willDisplayASpidView.
 */
package com.ei.vvm.controls.fragments.spid;

import com.ei.vvm.controls.fragments.template.SpidsterListFragmentTemplate;

public class SpidsterSpidListFragment extends SpidsterListFragmentTemplate {
	@Override
	public boolean willDisplayASpidView() {
		return true;
	}
}

/*
 * Form fragment for Spid views that adds toolbar controls and restyles text inputs. The validate
 * and cancel actions arrive through onValidateCancelButtonsRequested. Validate becomes an options
 * menu item that calls validateForm. Cancel replaces the toolbar navigation icon, and a tap on it
 * is routed through SpidUtils.handleLinkClick. The actions can arrive before or after the fragment
 * is attached, so cancel is applied both in onAttach and when the actions arrive, and the menu is
 * invalidated so that onCreateOptionsMenu runs again. Text and number inputs hide their title view
 * and show the title output as hint and floating label instead.
 */
package com.ei.vvm.controls.fragments.spid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.template.SpidsterFormTemplate;
import com.rengwuxian.materialedittext.MaterialEditText;

public abstract class SpidsterSpidFormFragment extends SpidsterFormTemplate {
	/**
	 * Output position whose value becomes the hint and floating label of a text input.
	 */
	private static final String TITLE_POSITION = "title";
	private SpidAction validateAction;
	private SpidAction cancelAction;

	@Override
	public boolean willDisplayASpidView() {
		return true;
	}

	@Override
	public View onCreateMainViewWithCache(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

		// Nothing changes when there are no sections; otherwise the first item considered is the
		// first section's header, or if it has none, its first item.
		if (this.getSpidView().getSections() != null && !this.getSpidView().getSections().isEmpty()) {
			final SpidSection firstSection = this.getSpidView().getSections().get(0);
			SpidItem spidItem = firstSection.getSectionHeaderItem();

			if (spidItem == null && firstSection.getItems() != null && !firstSection.getItems().isEmpty()) {
				spidItem = firstSection.getItems().get(0);
			}

			// The margin placeholder becomes visible unless that item uses the generic subheader
			// layout. For example, a first section with no header and no items gives null, so the
			// margin is shown.
			if (spidItem == null || !spidItem.getLayout().equals(this.getEIResourcesContext().getResources().getResourceEntryName(R.layout.item_generic_subheader))) {
				view.findViewById(R.id.spid_technical_form_margin_placeholder).setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	@Override
	protected void onValidateCancelButtonsRequested(final SpidAction pValidate, final SpidAction pCancel) {
		this.validateAction = pValidate;
		this.cancelAction = pCancel;

		// Before attachment there is no activity; onAttach then applies the cancel button, and the
		// validate item appears when the menu is first created.
		if (this.getEIActivity() != null) {
			this.addCancelAction();

			this.getEIActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Without a validate action no menu item is added.
		if (this.validateAction != null) {
			inflater.inflate(R.menu.menu_validate, menu);

			final MenuItem validate = menu.findItem(R.id.validate);

			validate.setTitle(this.validateAction.getTitle());
			// The action's icon name is resolved to a drawable id in the activity's resources.
			validate.setIcon(ResourcesUtils.getDrawableId(this.getEIActivity(), this.validateAction.getIcon()));
			validate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(final MenuItem item) {
					SpidsterSpidFormFragment.this.validateForm();

					return true;
				}
			});
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		this.addCancelAction();
	}

	/**
	 * Needs an attached activity with a toolbar; it is called only from onAttach and after the
	 * activity null check.
	 */
	private void addCancelAction() {
		if (this.cancelAction != null) {
			this.getEIActivity().getToolbar().setNavigationIcon(ResourcesUtils.getDrawableId(this.getEIActivity(), this.cancelAction.getIcon()));

			this.getEIActivity().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					SpidUtils.handleLinkClick(SpidsterSpidFormFragment.this.cancelAction.getLink(), null, SpidsterSpidFormFragment.this, view);
				}
			});
		}
	}

	@Override
	protected void customizeInput(final SpidItem spidItem, final SpidInput input, final View parViewHolder, final SpidInput.SpidInputType type, final int layoutId, final View entityRootView, final int layoutItemId) {
		super.customizeInput(spidItem, input, parViewHolder, type, layoutId, entityRootView, layoutItemId);

		final boolean isError = !TextUtils.isEmpty(spidItem.getError());
		final String error = spidItem.getError();

		// Only TEXT and NUMBER inputs are restyled; other types keep the superclass customisation.
		if (input.getType().equals(SpidInput.SpidInputType.TEXT) || input.getType().equals(SpidInput.SpidInputType.NUMBER)) {
			final MaterialEditText editText = (MaterialEditText) parViewHolder.findViewById(R.id.spid_technical_input);
			final View titleView = entityRootView.findViewById(R.id.title);

			titleView.setVisibility(View.GONE);

			String hint = "";
			// When several outputs have the title position the last one wins, and the hint stays
			// empty when none do.
			if (spidItem.getOutputs() != null) {
				for (final SpidOutput output : spidItem.getOutputs()) {
					if (SpidsterSpidFormFragment.TITLE_POSITION.equals(output.getPosition())) {
						hint = output.getValue();
					}
				}
			}

			// With a placeholder, the placeholder is the hint and the floating label, always
			// shown, carries the title; without one, the title serves as both.
			if (input.getPlaceholder() != null) {
				editText.setHint(input.getPlaceholder());
				editText.setFloatingLabelAlwaysShown(true);
			} else {
				editText.setHint(hint);
			}

			editText.setFloatingLabelText(hint);

			if (isError) {
				editText.setError(error);
			}

			if (input.getRequirements() != null) {
				for (final SpidInputRequirement spidInputRequirement : input.getRequirements()) {
					if (spidInputRequirement.getType() == SpidInputRequirement.SpidInputRequirementType.MAX_LENGTH) {
						// The requirement value is parsed as a decimal integer and sets the
						// character limit shown by the edit text.
						editText.setMaxCharacters(Integer.valueOf(spidInputRequirement.getValue()));
					}
				}
			}
		}
	}
}

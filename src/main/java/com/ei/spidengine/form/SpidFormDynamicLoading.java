/*
 * Keeps a server-driven form in sync as the user edits dynamic inputs. A change on such an input
 * resubmits the form, and the server's answer is written back into the matching views and widgets.
 * Only one submission is tracked at a time, in refreshService. Changes made while it is in flight
 * collapse into a single DynamicRefreshRequest, which fires after REFRESH_CALL_RATE or as soon as
 * the response arrives, whichever comes first. The owner must call refreshDisplay or onError when
 * the tracked call succeeds or fails, since they clear refreshService and settle the pending
 * request.
 */
package com.ei.spidengine.form;

import android.view.View;
import android.widget.SeekBar;

import com.ei.containers.Date;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for managing dynamic loading of a Spid form
 *
 */
public class SpidFormDynamicLoading {
	
	/**
	 * Minimum time between two webservice calls (in ms)
	 */
	private static final long REFRESH_CALL_RATE = 3000;
	
	/**
	 * Unused, as is verboseUpdateItems.
	 */
	private final boolean VERBOSE						= true;
	
	private SpidFormFragmentTemplate fragment;
	/**
	 * The submission in flight, or null when none is. It is set on the UI thread by
	 * callFormSubmission and cleared by refreshDisplay and onError.
	 */
	private SpidWebservice refreshService 				= null;
	/**
	 * Pending delayed resubmission; its hasRun and hasWebserviceRun flags tell
	 * requestFormSubmission whether it can still absorb new changes.
	 */
	private DynamicRefreshRequest refreshRequest 		= null;
	
	public SpidFormDynamicLoading(SpidFormFragmentTemplate fragment) {
		super();
		this.fragment = fragment;
	}
	
	/**
	 * Sets up dynamic loading on the form item if input is dynamic
	 * @param formItem
	 * @param spidInput
	 */
	public void setUpDynamicLoading(EIGenericFormItem formItem, SpidInput spidInput) {
        // Inputs that are not dynamic get no listener, so edits to them never trigger a
        // resubmission.
        if(spidInput.isDynamicInput()) {
            formItem.addListener(new EIGenericFormItem.EIFormItemListener() {

                @Override
                public void onItemValueChanged(Object newValue) {
                    requestFormSubmission();
                }
            });
        }
	}
	
	/**
	 * Trigger the display refresh on the form
	 */
	public synchronized void refreshDisplay(SpidView view, SpidWebservice webservice) {
		// Cleared first, so that changes arriving from now on are submitted at once instead of
		// being deferred.
		refreshService = null;
		if (refreshRequest != null) {
			// A request that already fired is marked as used up, so requestFormSubmission will not
			// reuse it; one still waiting is fired now instead of sitting out the rest of its
			// delay.
			if (refreshRequest.hasRun) {
				refreshRequest.hasWebserviceRun = true;
			} else {
				refreshRequest.runImmediately();
			}
		}
		fragment.onDynamicRefreshOver();
		if (view.getHeaderItem() != null) {
			findAndUpdateItem(view.getHeaderItem());
		}
		if (view.getSections() != null) {
			for (SpidSection updatedSection : view.getSections()) {
				for (SpidItem updatedItem : updatedSection.getItems()) {
					findAndUpdateItem(updatedItem);
				}
			}
		}
		if (view.getFooterItem() != null) {
			findAndUpdateItem(view.getFooterItem());
		}
	}
	
	private void findAndUpdateItem(SpidItem updatedItem) {
		for (View view : fragment.getFormViewsItemsMap().keySet()) {
			// The null key stands for skipped items, which have no view or form items to update.
			if (view == null) {
				continue;
			}
			SpidItem existingItem = fragment.getFormViewsItemsMap().get(view);
			// Items without a uuid never match, and an updated item is applied to every shown view
			// whose item has the same uuid.
			if (updatedItem.getUuid() != null
					&& updatedItem.getUuid().equals(existingItem.getUuid())) {
				updateItem(updatedItem, existingItem, view);
			}
		}
	}

	/**
	 * Update existing item with new values from updated item
	 * @param updatedItem
	 * @param existingItem
	 * @param existingView 
	 */
	private void updateItem(SpidItem updatedItem, SpidItem existingItem, View existingView) {
		// The existing item is changed in place before the view is redrawn, so the fill, error and
		// visibility steps below all read the new values.
		existingItem.updateValueFrom(updatedItem);
		
		//first, update the item display
		SpidTemplateMapping.fillView(fragment, existingView, existingItem);
		//then, update the error state
		fragment.updateErrorState(existingItem, existingView);
		//then, the visibility state
		fragment.updateVisibilityState(existingItem, existingView);
		//and finally we update every input value (or sub-item value)
		updateInputs(existingItem);
	}
	
	/**
	 * Logs the input differences between the existing and the updated item
	 * @param updatedItem
	 * @param existingItem
	 * @param existingView
	 */
	private void verboseUpdateItems(SpidItem updatedItem, SpidItem existingItem, View existingView) {
		if (existingItem.getInputs() != null
				&& updatedItem.getInputs() != null
				&& !existingItem.getInputs().equals(updatedItem.getInputs())) {
				Log.d("Item uuid "+existingItem.getUuid()+" has input changes");
				//detailed check per item
				for (int i = 0; i < existingItem.getInputs().size(); i++) {
					SpidInput existingInput = existingItem.getInputs().get(i);
					SpidInput newInput = updatedItem.getInputs().get(i);
					Log.d("Input name "+existingInput.getName()+" has "+(existingInput.equals(newInput)?"no":"")+" changes");
					if (existingInput.getInputItems() != null) {
						Log.v("Old listpicker item");
						for (SpidInputItem spidInputItem : existingInput.getInputItems()) {
							Log.v(spidInputItem.getSpidDescription());
						}
						Log.v("New listpicker item");
						for (SpidInputItem spidInputItem : newInput.getInputItems()) {
							Log.v(spidInputItem.getSpidDescription());
						}
					}
				}
			} else {
				Log.v("Item uuid "+existingItem.getUuid()+" has no input changes");
			}
	}

	private void updateInputs(SpidItem spidItem) {
		if (spidItem.getInputs() != null) {
			for (SpidInput input : spidItem.getInputs()) {
				String inputName = input.getName();
				// Form items are looked up by input name, so each input of a displayed item is
				// expected to have a registered form item.
				EIGenericFormItem formItem = fragment.getIdsFormItemsMap().get(inputName);
				switch (input.getType()) {
					case TEXT:
					case NUMBER:
					case PASSWORD:
						// The widget is written only when the server sent a value that differs
						// from the current one, which leaves unchanged fields as the user left
						// them.
						if (input.getValue() != null
							&& !formItem.getValue().equals(input.getValue())) {
							Log.d("Changes for "+spidItem.getSpidDescription());
							((EITextInputFormItem) formItem).getWidget().setText(input.getValue());
						} else {
							Log.v("No changes for "+spidItem.getSpidDescription());
						};
						break;
					case LISTPICKER:
						fragment.updateSpinnerItem((SpidSpinnerFormItem)formItem, input);
						break;
					// Radio buttons, like buttons below, are left untouched.
					case RADIOBUTTON:
						break;
					case CHECKBOX:
						// A new checked state or a new label triggers both writes.
						// Boolean.parseBoolean yields true only for "true" in any letter case, so
						// a null or any other value unchecks the box.
						if ((input.getValue() != null && !formItem.getValue().equals(input.getValue()))
							|| (input.getPlaceholder() != null && !((EICheckboxFormItem)formItem).getWidget().getText().toString().equals(input.getPlaceholder()))) {
							Log.d("Changes for "+spidItem.getSpidDescription());
							((EICheckboxFormItem) formItem).getWidget().setChecked(Boolean.parseBoolean(input.getValue()));
							((EICheckboxFormItem) formItem).getWidget().setText(input.getPlaceholder());
						} else {
							Log.v("No changes for "+spidItem.getSpidDescription());
						}
						break;
					case SLIDER:
						EISeekBarFormItem seekBarFormItem = (EISeekBarFormItem) formItem;
						SeekBar seekBar = seekBarFormItem.getWidget();
						// min, max and step must be integer strings, since Integer.parseInt throws
						// otherwise.
						int min = Integer.parseInt(input.getMin());
	                    int max = Integer.parseInt(input.getMax());
	                    int step = Integer.parseInt(input.getStep());
				        // The range is reset only when at least one of the three bounds changed.
				        if (seekBarFormItem.getMaxSeekbarValue() != max 
				                || seekBarFormItem.getMinSeekbarValue() != min
				                || seekBarFormItem.getStepSeekbarValue() != step) {
				            seekBarFormItem.resetMinMaxStep(min, max, step);
				        }
				        if (input.getValue() != null 
								&& !formItem.getValue().equals(input.getValue())) {
							Log.d("Changes for "+spidItem.getSpidDescription());
							// Progress counts from min: with min 10 and value 25, the bar is set
							// to 15.
							seekBar.setProgress(Integer.parseInt(input.getValue()) - Integer.parseInt(input.getMin()));
						} else {
							Log.v("No changes for "+spidItem.getSpidDescription());
						};
						break;
					case DATE:
						if (input.getValue() != null && !formItem.getValue().equals(input.getValue())) {
							Log.d("Changes for "+spidItem.getSpidDescription());
							Date date = Date.parse(input.getValue());
							((SpidDateChooserFormItem) formItem).setDate(date);
						} else {
							Log.v("No changes for "+spidItem.getSpidDescription());
						};
						break;
					case BUTTON:
						break;
					case HIDDEN:
						((SpidHiddenFormItem)formItem).setHiddenValue(input.getValue());
						break;
				}
			}
		}
	}
	
	private synchronized void requestFormSubmission() {
		// The fragment is told that a refresh is running before the choice between sending now and
		// deferring.
		fragment.onDynamicRefreshRunning();
		if (refreshService != null) {
			// Reuses a request that has not yet run; one that already ran is replaced.
			if (refreshRequest == null || refreshRequest.hasRun || refreshRequest.hasWebserviceRun) {
				// While one request is reused, further edits add no extra call: three edits during
				// one in-flight call lead to a single resubmission.
				refreshRequest = new DynamicRefreshRequest();
			}
		} else {
			callFormSubmission();
		}
	}
	
	private synchronized void callFormSubmission() {
		Log.e("Calling WS");
		// Without an attached activity nothing is submitted, and refreshService is left as it was.
		if (fragment.getActivity() != null) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, outside the lock that callFormSubmission holds. Any
					// earlier call is interrupted, so refreshService always refers to the latest
					// submission.
					if (refreshService != null) {
						refreshService.interrupt();
					}
					refreshService = fragment.submitForm(true);
				}
			});
		}
	}
	
	/**
	 * One-shot delay before a resubmission, backed by its own Timer. hasRun is set when the task
	 * fires, and hasWebserviceRun when a response arrives after that.
	 */
	private class DynamicRefreshRequest {
		private boolean hasRun = false;
		private boolean hasWebserviceRun = false;
		private TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread; if the fragment is no longer added, nothing is sent
				// and hasRun stays false.
				if (fragment.isAdded()) {
					hasRun = true;
					callFormSubmission();
				}
			}
		};
		private Timer timer = new Timer();
		
		private DynamicRefreshRequest() {
			timer.schedule(timerTask, REFRESH_CALL_RATE);
		}
		
		/**
		 * Avoid waiting, run as soon as possible
		 */
		public void runImmediately() {
			// The timer is cancelled so the task cannot fire a second time, and the task then runs
			// on the calling thread.
			timer.cancel();
			timerTask.run();
		}
		
		public void cancel() {
			timer.cancel();
		}
	}
	
	/**
	 * Notify process that refreshing webservice had an error
	 */
	public void onError(WebService webservice) {
		// Compared by identity, so errors from superseded calls are ignored.
		if (webservice == refreshService) {
			refreshService = null;
			if (refreshRequest != null) {
				// Cancelling keeps the pending request from resubmitting after a failure. A retry
				// goes through requestFormSubmission, which submits at once because refreshService
				// is now null.
				refreshRequest.cancel();
			}
			fragment.onDynamicRefreshError(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry action resends the form.
					requestFormSubmission();
				}
			});
		}
	}
}

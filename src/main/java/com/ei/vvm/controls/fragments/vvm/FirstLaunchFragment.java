/*
 * Drives the first-launch setup flow by reading the current ApplicationStatus from the shared
 * ApplicationLogic and showing at most one dialog for it, or opening HomeActivity and finishing
 * the host once the status is Ready. Each dialog's callbacks act on ApplicationLogic, for example
 * by sending a status, activation or subscription SMS, accepting the EULA or requesting
 * permissions, and most then call refreshDisplay. The flow therefore advances by reading the
 * status again after every action rather than by tracking steps locally. A broadcast receiver is
 * registered in onResume and removed in onPause, and it triggers the same refresh when a status or
 * subscription SMS broadcast arrives. The dialog field holds the one dialog on screen, so each
 * refresh and each pause can close it; behind the dialogs sits a fixed form with a clickable
 * number and two buttons.
 */
package com.ei.vvm.controls.fragments.vvm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;

import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.fragments.template.SpidsterFormTemplate;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.dialog.CustomDialog;
import com.ei.vvm.enums.ApplicationStatus;
import com.ei.vvm.enums.CustomDialogButtons;
import com.ei.vvm.helpers.IntentsHelper;
import com.ei.vvm.interfaces.CustomDialogEventListener;

public class FirstLaunchFragment extends SpidsterFormTemplate {

	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult; only results
	 * carrying this code cause a refresh.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 10;

	// region Members

	ReceiveMessages myReceiver = null;
	/**
	 * Tracks whether myReceiver is registered, so that register and unregister each run at most
	 * once per resume/pause pair; Context.unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	boolean myReceiverIsRegistered = false;
	/**
	 * Host activity cached in onResume and used by every dialog builder as the context and string
	 * source, so dialogs can only be built after onResume has run at least once.
	 */
	private Activity activity;
	/**
	 * The dialog currently shown for the status, or null; refreshDisplay and onPause dismiss it
	 * through this reference.
	 */
	private Dialog dialog;

	/**
	 * Looks the singleton up on every call using the current getActivity() rather than caching it.
	 */
	private ApplicationLogic getApplicationLogic() {
		return ApplicationLogic.getInstance(getActivity());
	}
	// endregion

	// region Fragment life-cycle

	@Override
	public void onResume() {
		// Filled only once; later resumes keep the first value that getEIActivity returned.
		if (activity == null)
			activity = getEIActivity();
		super.onResume();

		// The catch absorbs a NullPointerException from a missing host activity, so onResume still
		// goes on to register the receiver and refresh.
		try {
			final ActionBar ab = getEIActivity().getSupportActionBar();
			if (ab != null)
				ab.setDisplayHomeAsUpEnabled(false);
		} catch (NullPointerException ignored) {}

		// Registered before the refresh, so a status broadcast that arrives during or after it
		// triggers another refresh.
		registerBroadCasters();

		// Every resume reads the status again, so coming back from the dialer, the browser or the
		// permission prompt shows the dialog for the current step.
		refreshDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with registerBroadCasters in onResume; because of the flag, a pause without a
		// matching registration does nothing here.
		unregisterBroadcasters();

		// Closes the step dialog while the fragment is not in the foreground; the next onResume
		// rebuilds it from the current status.
		if (dialog != null)
			dialog.dismiss();

	}

	@Override
	public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
		super.onViewCreatedWithCache(view, savedInstanceState);
		// The form is built once per view creation, while the dialogs are rebuilt on every
		// refresh.
		fillForm();
	}

	// endregion

	// region Methods

	/**
	 * Update view to reflect current application status
	 */
	private void refreshDisplay() {
		// Any exception from the status lookup, a dialog builder or starting HomeActivity is
		// swallowed, so a failure leaves the form on screen with no new dialog instead of
		// crashing.
		try {
			// Refreshes that arrive while the fragment is not attached, for example from a dialog
			// callback after a detach, do nothing.
			if (isAdded()) {
				final ApplicationStatus currentStatus = ApplicationLogic.getInstance(getActivity())
						.getCurrentApplicationStatus();

				// Closes the previous step's dialog before the next one is built, so this fragment
				// never stacks two dialogs; callbacks that already dismissed it reach here again
				// through refreshDisplay.
				if (dialog != null)
					dialog.dismiss();

				// Every branch except Ready stores the new dialog in the field, so onPause and the
				// next refresh can close it. Ready and the default branch clear the field, so a
				// stale dialog is never shown again.
				switch (currentStatus) {
					case Ready:
						dialog = null;
						// If the app is ready, go to the HomeActivity
						final Intent intent = new Intent(getActivity(), HomeActivity.class);
						// Clear all previous activities
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// Finishing the host removes the first-launch screen from the task, so
						// back from HomeActivity does not return here; FLAG_ACTIVITY_CLEAR_TOP
						// also clears activities above an existing HomeActivity.
						getActivity().finish();
						break;
					case NewMsisdnReady:
						dialog = showNewMsisdnReadyDialog();
						break;
					case FirstStart:
						dialog = showFirstLaunchDialog();
						break;
					case EULANotAccepted:
						dialog = showEulaDialog();
						break;
					case PermissionsNotAccepted:
						dialog = showPermissionsDialog();
						break;
					case NewSim:
						dialog = showNewSimActivationDialog();
						break;
					case VVMBlocked:
						dialog = showVoiceMailUnavailableDialog();
						break;
					case VVMError:
						dialog = showVoicemailErrorDialog();
						break;
					case SimIsWrongOperator:
						dialog = showSimIsWrongOperatorDialog();
						break;
					case CanSendSmsStatus:
						dialog = showSendSmsStatus();
						break;
					case PendingSmsStatus:
						dialog = showLoadSmsStatus();
						break;
					case CanSendSmsActivation:
						dialog = showSendSmsActivation();
						break;
					case CanSendSmsActivationAfterSuccessSubscription:
						dialog = showSendSmsActivationAfterSuccessSubscription();
						break;
					case PendingSmsActivation:
						dialog = showLoadSmsActivation();
						break;
					case CanSendSmsEitSubscription:
						dialog = showSendSmsEitSubscription();
						break;
					case PendingSmsEitSubscription:
						dialog = showLoadSmsEitSubscription();
						break;
					case EitNotAllowedMsisdn:
						dialog = showEitNotAllowedMsisdn();
						break;
					case UnknownMsisdn:
						dialog = showUnknownMsidn();
						break;
					case EitSubscriptionError:
						dialog = showEitSubscriptionError();
						break;
					// Statuses without a case here leave no dialog, so only the form stays
					// visible.
					default:
						dialog = null;
						break;
				}

				// The dialog is shown only after it is stored in the field, so the reference that
				// onPause and the next refresh dismiss is the one on screen.
				if (dialog != null)
					dialog.show();
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Event triggered when the user taps on the validate button.
	 */
	@Override
	public void formWasValidated() {
		// close
		getActivity().finish();
	}

	/**
	 * When any button is clicked, refresh the view
	 */
	@Override
	public void buttonClicked(Button button, EIButtonType buttonType) {
		// Every form button does the same thing here, whatever its buttonType: it reads the status
		// again and shows the matching dialog.
		refreshDisplay();
	}

	/**
	 * Add text and buttons in the form
	 */
	private void fillForm() {
		// The form content comes entirely from setNotActivatedText.
		setNotActivatedText();
	}

	/**
	 * Add error text, message text and buttons to the fragment
	 */
	private void setNotActivatedText() {
		// The order of the add calls is the display order: the red error line, the plain text, the
		// clickable line and then the buttons.
		addText(R.layout.item_generic_oneline_redtext, getString(R.string.firstlaunch_fragmentblock_erreur));
		addText(R.layout.item_generic_oneline, getString(R.string.firstlaunch_fragmentblock_text));

		// text clickable
		final EITextViewFormItem tv_text3 = addText(R.layout.item_generic_oneline, getString(R.string.firstlaunch_fragmentblock_text2));
		// The displayed text must contain the literal "777" for the span to land on it; tapping
		// that span dials the R.string.repondeur number.
		final SpannableString ss = makeTextClickable(tv_text3.getWidget().getText().toString(), "777");
		tv_text3.getWidget().setText(ss);
		// LinkMovementMethod routes taps on the TextView to ClickableSpan.onClick; without it the
		// span is drawn but taps are ignored.
		tv_text3.getWidget().setMovementMethod(LinkMovementMethod.getInstance());

		// Quit and Activate are the two button labels; presses reach formWasValidated or
		// buttonClicked.
		addValidateModifyCancelButtons(R.layout.material_formitem_button_holder, R.layout.material_formitem_button,
				getString(R.string.common_quit), getString(R.string.common_activate), null);
	}

	/**
	 * Make a part of the TextView clickable.
	 *
	 * @param text     The text to be modified.
	 * @param msgclick The subtext to make clickable.
	 * @return The formatted SpannableString, ready to be set in a TextView.
	 */
	private SpannableString makeTextClickable(final String text, final String msgclick) {
		// Span bounds come from the first occurrence: for the text "Call 777 now" and msgclick
		// "777", start is 5 and end is 8, so the span covers characters 5 to 7.
		final int start = text.indexOf(msgclick);
		final int end = start + msgclick.length();
		final SpannableString ss = new SpannableString(text);
		// getActivity() is read when the span is clicked, not when it is created, so the click
		// depends on the fragment being attached at that moment.
		final ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				makeCall(getActivity().getString(R.string.repondeur));
			}
		};
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either boundary out of the span.
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Make a part of the TextView clickable.
	 *
	 * @param text      The text to be modified.
	 * @param msgClick  The subtext to make clickable.
	 * @param customSpan The custom span to associate with the msgClick text.
	 * @return The formatted SpannableString, ready to be set in a TextView.
	 */
	private static SpannableString makeTextClickable(final String text, final String msgClick, final ClickableSpan customSpan) {
		// Finds the first occurrence of msgClick only; later occurrences stay plain text.
		final int start = text.indexOf(msgClick);
		final int end = start + msgClick.length();
		final SpannableString ss = new SpannableString(text);
		// Places the span only for a real match: if msgClick is absent, indexOf gives -1 and start
		// >= 0 fails; if msgClick is empty, start is 0 and end is 0, so end > 0 fails. In both
		// cases the text comes back unspanned.
		if (start <= end && start >= 0 && end > 0) {
			ss.setSpan(customSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Make a part of the TextView clickable.
	 *
	 * @param text         The text to be modified.
	 * @param msgClick1    The subtext to make clickable.
	 * @param customSpan1  The custom span to associate with the msgClick1 text.
	 * @param msgClick2    The subtext to make clickable.
	 * @param customSpan2  The custom span to associate with the msgClick2 text.
	 * @return The formatted SpannableString, ready to be set in a TextView.
	 */
	private static SpannableString makeTextClickable(final String text, final String msgClick1, final ClickableSpan customSpan1, final String msgClick2, final ClickableSpan customSpan2) {
		// Both subtexts are searched independently from the start of the text, and each is checked
		// the same way as in the single-span overload, so one missing subtext does not stop the
		// other from being spanned.
		final SpannableString ss = new SpannableString(text);
		int start = text.indexOf(msgClick1);
		int end = start + msgClick1.length();
		if (start <= end && start >= 0 && end > 0) {
			ss.setSpan(customSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// For text "Help site or call" with msgClick1 "site" and msgClick2 "call", the spans cover
		// 5 to 9 and 13 to 17; if both subtexts are equal, both spans land on the same range.
		start = text.indexOf(msgClick2);
		end = start + msgClick2.length();
		if (start <= end && start >= 0 && end > 0) {
			ss.setSpan(customSpan2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call; any
	 * failure, for example no app handling the intent, is swallowed.
	 */
	private void makeCall(final String number) {
		try {
			final Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			getActivity().startActivity(callIntent);
		} catch (Exception ignored) {}
	}


	/**
	 * Creates a new receiver bound to this fragment on each registration and registers it on the
	 * current activity, which must be the same activity later passed to unregisterMyself.
	 */
	private void registerBroadCasters() {
		if (myReceiverIsRegistered == false) {
			myReceiver = new ReceiveMessages(this);
			myReceiver.registerMyself(getActivity());
			myReceiverIsRegistered = true;
		}
	}

	/**
	 * Drops the receiver after unregistering, so the next onResume creates and registers a new
	 * one.
	 */
	private void unregisterBroadcasters() {
		if (myReceiverIsRegistered == true) {
			myReceiver.unregisterMyself(getActivity());
			myReceiverIsRegistered = false;
			myReceiver = null;
		}
	}

	/**
	 * Entry point for ReceiveMessages after a status or subscription SMS broadcast; it simply
	 * rebuilds the display from the new status.
	 */
	protected void onStatusChanged() {
		refreshDisplay();
	}

	// endregion

	// region Dialogs

	/**
	 * Dialog from the step "Welcome"
	 *
	 * @return The dialog
	 */
	private Dialog showFirstLaunchDialog() {
		// onFirstAction only closes the dialog, so the status and the next refresh stay on this
		// step; onSecondAction sends the status SMS and then refreshes to show the following step.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				dialog.dismiss();
				getApplicationLogic().sendSmsStatus();
				refreshDisplay();
			}
		};

		String version = "";
		// The environment label is put in front of the title only when displayDebugEnvironement is
		// true; otherwise the prefix stays empty and the title is unchanged.
		if(ApplicationLogic.getInstance(getActivity()).displayDebugEnvironement()) {
			version = getEIString(R.string.environment) + " ";
		}

		return CustomDialog.makeInfoDialog(activity,
				version + activity.getString(R.string.firstlaunch_info_firstlaunch_title),
				activity.getString(R.string.firstlaunch_info_firstlaunch_text),
				activity.getString(R.string.firstlaunch_info_firstlaunch_text2),
				null,
				null,
				activity.getString(R.string.firstlaunch_info_firstlaunch_cancel),
				activity.getString(R.string.firstlaunch_info_firstlaunch_validate),
				actionCallback);
	}

	/**
	 * Dialog from the step "VVM blocked"
	 *
	 * @return The dialog
	 */
	private Dialog showVoiceMailUnavailableDialog() {
		// The quit action closes the dialog and finishes the host activity; the second action does
		// nothing, and the dialog receives null for its second label.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
				getActivity().finish();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
			}
		};

		// isEITSubscriptionEnabled selects the variant: with subscription, one message line
		// carries two spans, one opening the assistance page and one dialling customer service;
		// without it, the dialog shows plain texts only.
		return getApplicationLogic().isEITSubscriptionEnabled() ?
				CustomDialog.makeBlockDialog(activity,
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_title),
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_erreur),
						null,
						makeTextClickable(activity.getString(R.string.firstlaunch_block_voicemail_unavailable_messageclick),
										activity.getString(R.string.firstlaunch_block_voicemail_unavailable_textclickable),
										spanAssistanceMobileWebView(activity),
										activity.getString(R.string.firstlaunch_block_voicemail_unavailable_textclickable2),
										spanCall(activity)),
						null,
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_quit),
						null,
						actionCallback) :
				CustomDialog.makeBlockDialog(activity,
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_nosub_title),
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_nosub_erreur),
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_nosub_message),
						null,
						null,
						activity.getString(R.string.firstlaunch_block_voicemail_unavailable_nosub_quit),
						null,
						actionCallback);
	}

	/**
	 * Dialog from the step "VVM error"
	 *
	 * @return The dialog
	 */
	private Dialog showVoicemailErrorDialog() {
		// Retry calls sendSmsActivation before dismissing and refreshing, so the refresh reads the
		// status after the send has started; cancel only closes the dialog.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsActivation();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		return getApplicationLogic().isEITSubscriptionEnabled() ?
				CustomDialog.makeBlockDialog(activity,
						activity.getString(R.string.firstlaunch_block_activation_failed_title),
						activity.getString(R.string.firstlaunch_block_activation_failed_erreur),
						activity.getString(R.string.firstlaunch_block_activation_failed_message),
						makeTextClickable(activity.getString(R.string.firstlaunch_block_activation_failed_messageclick),
										activity.getString(R.string.firstlaunch_block_activation_failed_textclickable),
										spanAssistanceMobileWebView(activity),
										activity.getString(R.string.firstlaunch_block_activation_failed_textclickable2),
										spanCall(activity)),
						null,
						activity.getString(R.string.firstlaunch_block_activation_failed_annuler),
						activity.getString(R.string.firstlaunch_block_activation_failed_activer),
						actionCallback) :
				CustomDialog.makeBlockDialog(activity,
						activity.getString(R.string.firstlaunch_block_activation_failed_nosub_title),
						activity.getString(R.string.firstlaunch_block_activation_failed_nosub_erreur),
						activity.getString(R.string.firstlaunch_block_activation_failed_nosub_message),
						null,
						null,
						activity.getString(R.string.firstlaunch_block_activation_failed_nosub_annuler),
						activity.getString(R.string.firstlaunch_block_activation_failed_nosub_activer),
						actionCallback);
	}

	/**
	 * Dialog from the step "Sim is wrong operator"
	 *
	 * @return The dialog
	 */
	private Dialog showSimIsWrongOperatorDialog() {
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
				getActivity().finish();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
			}
		};

		// With subscription, the assistance link and the customer-service call sit on two separate
		// lines, each built with the single-span overload.
		return getApplicationLogic().isEITSubscriptionEnabled() ?
				CustomDialog.makeBlockDialog(activity,
						activity.getString(R.string.firstlaunch_block_offer_noneit_title),
						activity.getString(R.string.firstlaunch_block_offer_noneit_erreur),
						activity.getString(R.string.firstlaunch_block_offer_noneit_message),
						makeTextClickable(activity.getString(R.string.firstlaunch_block_offer_noneit_messageclick),
										activity.getString(R.string.firstlaunch_block_offer_noneit_textclickable),
										spanAssistanceMobileWebView(activity)),
						makeTextClickable(activity.getString(R.string.firstlaunch_block_offer_noneit_messageclick2),
										activity.getString(R.string.firstlaunch_block_offer_noneit_textclickable2),
										spanCall(activity)),
						activity.getString(R.string.firstlaunch_block_offer_noneit_quit),
						null,
						actionCallback) :
				CustomDialog.makeBlockDialog(activity,
						activity.getString(R.string.firstlaunch_block_offer_noneit_nosub_title),
						activity.getString(R.string.firstlaunch_block_offer_noneit_nosub_erreur),
						activity.getString(R.string.firstlaunch_block_offer_noneit_nosub_message),
						null,
						null,
						activity.getString(R.string.firstlaunch_block_offer_noneit_nosub_quit),
						null,
						actionCallback);
	}

	/**
	 * Dialog from the step "Send SMS status"
	 *
	 * @return The dialog
	 */
	private Dialog showSendSmsStatus() {
		// The tutorial action opens the tutorial URL without dismissing the dialog; leaving for
		// the browser pauses the fragment, which dismisses it, and the next resume rebuilds it.
		// Resend sends the status SMS again and refreshes.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				displayWebView(getActivity(), getString(R.string.info_tutorial_url));
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsStatus();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		return CustomDialog.makeInfoDialog(activity,
				activity.getString(R.string.firstlaunch_info_send_sms_status_title),
				activity.getString(R.string.firstlaunch_info_send_sms_status_text),
				activity.getString(R.string.firstlaunch_info_send_sms_status_text2),
				null,
				null,
				overrideIfTutorialIsEnabled(activity.getString(R.string.firstlaunch_info_send_sms_status_tutoriel)),
				activity.getString(R.string.firstlaunch_info_send_sms_status_renvoisms),
				actionCallback);
	}

	/**
	 * Dialog from the step "Load SMS status"
	 *
	 * @return The dialog
	 */
	private Dialog showLoadSmsStatus() {
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				displayWebView(getActivity(), getString(R.string.info_tutorial_url));
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsStatus();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		// Waiting variant of the status step; its last argument is the delay that ApplicationLogic
		// reports before the next status SMS.
		return CustomDialog.makeLoadDialog(activity,
				activity.getString(R.string.firstlaunch_load_sms_status_title),
				activity.getString(R.string.firstlaunch_load_sms_status_text),
				activity.getString(R.string.firstlaunch_load_sms_status_text2),
				overrideIfTutorialIsEnabled(activity.getString(R.string.firstlaunch_load_sms_status_tutoriel)),
				activity.getString(R.string.firstlaunch_load_sms_status_renvoisms),
				actionCallback,
				getApplicationLogic().getDelayBeforeNextSmsStatusSend());
	}

	/**
	 * Dialog from the step "Send SMS activation"
	 *
	 * @return The dialog
	 */
	private Dialog showSendSmsActivation() {
		// Cancel only closes the dialog; validate sends the activation SMS and refreshes, and both
		// dialog variants below share this callback.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsActivation();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		// Only the titles, texts and labels differ between the subscription and no-subscription
		// variants.
		return getApplicationLogic().isEITSubscriptionEnabled() ?
				CustomDialog.makeInfoDialog(activity,
						activity.getString(R.string.firstlaunch_info_send_sms_activate_title),
						activity.getString(R.string.firstlaunch_info_send_sms_activate_text),
						null,
						null,
						null,
						activity.getString(R.string.firstlaunch_info_send_sms_activate_cancel),
						activity.getString(R.string.firstlaunch_info_send_sms_activate_validate),
						actionCallback) :
				CustomDialog.makeInfoDialog(activity,
						activity.getString(R.string.firstlaunch_info_send_sms_activate_nosub_title),
						activity.getString(R.string.firstlaunch_info_send_sms_activate_nosub_text),
						null,
						null,
						null,
						activity.getString(R.string.firstlaunch_info_send_sms_activate_nosub_cancel),
						activity.getString(R.string.firstlaunch_info_send_sms_activate_nosub_validate),
						actionCallback);
	}

	/**
	 * Dialog from the step "Send SMS activation after success subscription"
	 *
	 * @return The dialog
	 */
	private Dialog showSendSmsActivationAfterSuccessSubscription() {
		// After a successful subscription, the first action opens the tutorial page and the second
		// sends the activation SMS; this builder is the only one here that fills a third text
		// slot.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				displayWebView(getActivity(), getString(R.string.info_tutorial_url));
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsActivation();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		return CustomDialog.makeInfoDialog(activity,
				activity.getString(R.string.firstlaunch_info_activation_after_subscription_success_title),
				activity.getString(R.string.firstlaunch_info_activation_after_subscription_success_text),
				activity.getString(R.string.firstlaunch_info_activation_after_subscription_success_text2),
				activity.getString(R.string.firstlaunch_info_activation_after_subscription_success_text3),
				null,
				overrideIfTutorialIsEnabled(activity.getString(R.string.firstlaunch_info_activation_after_subscription_success_cancel)),
				activity.getString(R.string.firstlaunch_info_activation_after_subscription_success_validate),
				actionCallback);
	}

	/**
	 * Dialog from the step "Load SMS activation"
	 *
	 * @return The dialog
	 */
	private Dialog showLoadSmsActivation() {
		// Waiting variant of the activation step: resend sends the activation SMS again, and the
		// dialog receives the delay reported by getDelayBeforeNextSmsActivation.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				displayWebView(getActivity(), getString(R.string.info_tutorial_url));
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsActivation();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		return CustomDialog.makeLoadDialog(activity,
				activity.getString(R.string.firstlaunch_load_sms_activate_title),
				activity.getString(R.string.firstlaunch_load_sms_activate_text),
				activity.getString(R.string.firstlaunch_load_sms_activate_text2),
				overrideIfTutorialIsEnabled(activity.getString(R.string.firstlaunch_load_sms_activate_tutoriel)),
				activity.getString(R.string.firstlaunch_load_sms_activate_renvoisms),
				actionCallback,
				getApplicationLogic().getDelayBeforeNextSmsActivation());
	}

	/**
	 * Dialog from the step "Send SMS subscription"
	 *
	 * @return The dialog
	 */
	private Dialog showSendSmsEitSubscription() {
		// Cancel only closes the dialog; validate sends the subscription SMS and refreshes so that
		// the waiting dialog for the subscription follows.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsSubscription();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		return CustomDialog.makeInfoDialog(activity,
				activity.getString(R.string.firstlaunch_info_subscription_eit_title),
				activity.getString(R.string.firstlaunch_info_subscription_eit_text),
				activity.getString(R.string.firstlaunch_info_subscription_eit_text2),
				null,
				null,
				activity.getString(R.string.firstlaunch_info_subscription_eit_cancel),
				activity.getString(R.string.firstlaunch_info_subscription_eit_validate),
				actionCallback);
	}

	/**
	 * Dialog from the step "Load SMS subscription"
	 *
	 * @return The dialog
	 */
	private Dialog showLoadSmsEitSubscription() {
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				displayWebView(getActivity(), getString(R.string.info_tutorial_url));
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsSubscription();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		// Unlike the other load dialogs, this one also receives the time_remaining_extended string
		// after the delay.
		return CustomDialog.makeLoadDialog(activity,
				activity.getString(R.string.firstlaunch_load_subscription_eit_title),
				activity.getString(R.string.firstlaunch_load_subscription_eit_text),
				activity.getString(R.string.firstlaunch_load_subscription_eit_text2),
				overrideIfTutorialIsEnabled(activity.getString(R.string.firstlaunch_load_subscription_eit_tutoriel)),
				activity.getString(R.string.firstlaunch_load_subscription_eit_renvoisms),
				actionCallback,
				getApplicationLogic().getDelayBeforeNextSmsSouscription(),
				activity.getString(R.string.time_remaining_extended));
	}

	/**
	 * Dialog from the step "EIT not allowed msisdn"
	 *
	 * @return The dialog
	 */

	private Dialog showEitNotAllowedMsisdn() {
		// A final step: the only working action closes the dialog and finishes the host activity,
		// and the second label is null.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
				getActivity().finish();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
			}
		};

		return CustomDialog.makeBlockDialog(activity,
				activity.getString(R.string.firstlaunch_block_offer_incompatible_title),
				activity.getString(R.string.firstlaunch_block_offer_incompatible_erreur),
				null,
				makeTextClickable(activity.getString(R.string.firstlaunch_block_offer_incompatible_messageclick),
								activity.getString(R.string.firstlaunch_block_offer_incompatible_textclickable),
								spanAssistanceMobileWebView(activity)),
				makeTextClickable(activity.getString(R.string.firstlaunch_block_offer_incompatible_messageclick2),
								activity.getString(R.string.firstlaunch_block_offer_incompatible_textclickable2),
								spanCall(activity)),
				activity.getString(R.string.firstlaunch_block_offer_incompatible_quit),
				null,
				actionCallback);
	}
	
	/**
	 * Dialog from the step "Unknown MSISDN"
	 *
	 * @return The dialog
	 */
	private Dialog showUnknownMsidn() {
		// With subscription enabled, this reuses the wrong-operator dialog along with its
		// callback; otherwise it builds a dialog whose single restart action sends a new status
		// SMS.
		Dialog result;
		if (getApplicationLogic().isEITSubscriptionEnabled()) {
			result = showSimIsWrongOperatorDialog();
		} else {
			final CustomDialogEventListener actionCallback = new DialogCallback() {
				@Override
				public void onFirstAction(final Dialog dialog) {
					// Restart clears the earlier status-SMS state, sends the status SMS again and
					// refreshes, which sends the flow back through the status steps.
					getApplicationLogic().clearSendSmsStatus();
					getApplicationLogic().sendSmsStatus();
					dialog.dismiss();
					refreshDisplay();
				}
	
				@Override
				public void onSecondAction(final Dialog dialog) {
				}
			};
			
			result = CustomDialog.makeBlockDialog(activity,
					activity.getString(R.string.firstlaunch_block_nosub_unknown_msisdn_title),
					activity.getString(R.string.firstlaunch_block_nosub_unknown_msisdn_erreur),
					activity.getString(R.string.firstlaunch_block_nosub_unknown_msisdn_message),
					null,
					null,
					activity.getString(R.string.firstlaunch_block_nosub_unknown_msisdn_restart),
					null,
					actionCallback);
		}
		return result;
	}

	/**
	 * Dialog from the step "Eit subscription error"
	 *
	 * @return The dialog
	 */
	private Dialog showEitSubscriptionError() {
		// Cancel only closes the dialog; retry sends the subscription SMS again and refreshes,
		// while the message line offers a customer-service call.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().sendSmsSubscription();
				dialog.dismiss();
				refreshDisplay();
			}
		};

		return CustomDialog.makeBlockDialog(activity,
				activity.getString(R.string.firstlaunch_block_subscription_eit_failed_title),
				activity.getString(R.string.firstlaunch_block_subscription_eit_failed_erreur),
				null,
				makeTextClickable(activity.getString(R.string.firstlaunch_block_subscription_eit_failed_messageclick),
								activity.getString(R.string.firstlaunch_block_subscription_eit_failed_textclickable),
								spanCall(activity)),
				null,
				activity.getString(R.string.firstlaunch_block_subscription_eit_failed_annuler),
				activity.getString(R.string.firstlaunch_block_subscription_eit_failed_activer),
				actionCallback);
	}

	/**
	 * Dialog from the step "New Sim activation"
	 *
	 * @return The dialog
	 */
	private Dialog showNewSimActivationDialog() {
		// Cancel leaves the new-SIM step in place; activate clears the new-SIM flag, sends the
		// status SMS and refreshes.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				dialog.dismiss();
				getApplicationLogic().clearIsNewSim();
				getApplicationLogic().sendSmsStatus();
				refreshDisplay();
			}
		};

		return CustomDialog.makeInfoDialog(activity,
				activity.getString(R.string.firstlaunch_new_sim_activation_title),
				activity.getString(R.string.firstlaunch_new_sim_activation_text),
				activity.getString(R.string.firstlaunch_new_sim_activation_text2),
				null,
				null,
				activity.getString(R.string.firstlaunch_new_sim_activation_cancel),
				activity.getString(R.string.firstlaunch_new_sim_activation_activate),
				actionCallback);
	}

	/**
	 * Dialog from the step "New MSISDN ready"
	 *
	 * @return The dialog
	 */
	private Dialog showNewMsisdnReadyDialog() {
		// Both actions clear the new-MSISDN flag and open HomeActivity; only the first, the delete
		// action, also removes the messages that belong to other MSISDNs.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				getApplicationLogic().clearIsNewMsisdn();

				// Ouvrir HomeActivity
				dialog.dismiss();
				// The messages are deleted after the dialog closes and before HomeActivity starts.
				getApplicationLogic().deleteAllMessagesOfOtherMsisdn();
				final Intent intent = new Intent(getActivity(), HomeActivity.class);
				// Clear all previous activities
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				getApplicationLogic().clearIsNewMsisdn();

				// Ouvrir HomeActivity
				dialog.dismiss();
				final Intent intent = new Intent(getActivity(), HomeActivity.class);
				// Clear all previous activities
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};

		return CustomDialog.makeInfoDialog(activity,
				activity.getString(R.string.firstlaunch_new_sim_title),
				activity.getString(R.string.firstlaunch_new_sim_text),
				activity.getString(R.string.firstlaunch_new_sim_text2),
				null,
				null,
				activity.getString(R.string.firstlaunch_new_sim_delete),
				activity.getString(R.string.firstlaunch_new_sim_keep),
				actionCallback);
	}

	/**
	 * Dialog from the step "EULA"
	 *
	 * @return The dialog
	 */
	private Dialog showEulaDialog() {
		// Accept records the EULA as accepted and refreshes, so the next status is read with that
		// flag set; cancel only closes the dialog, leaving the EULA step in place.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				dialog.dismiss();
				getApplicationLogic().setEULAAccepted(true);
				refreshDisplay();
			}
		};

		// The second text carries a span that opens the EULA URL in the browser.
		return CustomDialog.makeCheckBoxDialog(activity,
				activity.getString(R.string.firstlaunch_eula_title),
				activity.getString(R.string.firstlaunch_eula_text),
				makeTextClickable(activity.getString(R.string.firstlaunch_eula_text2),
								activity.getString(R.string.firstlaunch_eula_textclickable),
								spanEulaWebview(activity)),
				null,
				null,
				activity.getString(R.string.firstlaunch_eula_checkbox),
				activity.getString(R.string.firstlaunch_eula_cancel),
				activity.getString(R.string.firstlaunch_eula_activate),
				CustomDialogButtons.Right,
				actionCallback);
	}

	/**
	 * Dialog from the step "Permissions"
	 *
	 * @return The dialog
	 */

	private Dialog showPermissionsDialog() {
		// Only the second action does anything: the dialog receives null for its first label, and
		// onFirstAction is empty.
		final CustomDialogEventListener actionCallback = new DialogCallback() {
			@Override
			public void onFirstAction(final Dialog dialog) {
			}

			@Override
			public void onSecondAction(final Dialog dialog) {
				dialog.dismiss();
				// requestPermissions is asynchronous, so the refresh right after it runs before
				// the user answers; the answer is handled later through onResume or
				// onRequestPermissionsResult, both of which refresh again.
				askForPermissions();
				refreshDisplay();
			}
		};

		return CustomDialog.makeInfoDialog(activity,
				activity.getString(R.string.firstlaunch_permissions_title),
				activity.getString(R.string.firstlaunch_permissions_text),
				null, null, null, null,
				activity.getString(R.string.common_ok),
				actionCallback);
	}

	/**
	 * Request the required permissions
	 */
	private void askForPermissions() {
		// All six permissions are requested in one prompt; the user may grant only some, and the
		// grant results are not read here, since the next refresh reads the status instead.
		final String[] permissions = new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECEIVE_SMS,
				Manifest.permission.SEND_SMS,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		// The request goes through the activity, so the results reach the activity's
		// onRequestPermissionsResult, and this fragment's override runs only if the activity
		// passes them on.
		ActivityCompat.requestPermissions(getEIActivity(), permissions, PERMISSIONS_REQUEST_CODE);
	}
	// endregion

	// region Helpers

	private String overrideIfTutorialIsEnabled(final String tutorial) {
		// A null return removes the tutorial label from the dialog when ApplicationLogic reports
		// the tutorial as disabled.
		return !getApplicationLogic().isTutorialEnabled() ? null : tutorial;
	}
	// endregion

	// region Static methods

	/**
	 * Open the given URL in a browser, defaulting to http when no scheme is given
	 */
	private static void displayWebView(final Activity activity, final String url) {
		try {
			final String updatedUrl = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
			final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(Uri.parse(updatedUrl));
			// Failures such as no app handling the view intent are swallowed.
			activity.startActivity(viewIntent);
		} catch (Exception ignored) {}
	}

	/**
	 * Being static, the span holds only the activity and not the fragment; a click opens the
	 * assistance page through displayWebView.
	 */
	private static ClickableSpan spanAssistanceMobileWebView(final Activity activity) {
		return new ClickableSpan() {
			@Override
			public void onClick(final View view) {
				displayWebView(activity, activity.getString(R.string.firstlaunch_assistancemobile));
			}
		};
	}

	/**
	 * Span for the EULA link; a click opens R.string.eula_url through displayWebView, which adds a
	 * scheme when needed.
	 */
	private static ClickableSpan spanEulaWebview(final Activity activity) {
		return new ClickableSpan() {
			@Override
			public void onClick(final View view) {
				displayWebView(activity, activity.getString(R.string.eula_url));
			}
		};
	}

	/**
	 * Span for the customer-service number; a click opens the dialer through the static makeCall.
	 */
	private static ClickableSpan spanCall(final Activity activity) {
		return new ClickableSpan() {
			@Override
			public void onClick(final View view) {
				makeCall(activity, activity.getString(R.string.firstlaunch_serviceclient));
			}
		};
	}

	/**
	 * Static counterpart of the instance makeCall, taking the activity explicitly so the static
	 * span builders can use it.
	 */
	private static void makeCall(final Activity activity, final String number) {
		try {
			final Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			activity.startActivity(callIntent);
		} catch (Exception ignored) {}
	}

	// endregion

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results for other request codes are ignored.
		if (requestCode == PERMISSIONS_REQUEST_CODE) {
			refreshDisplay();
		}
	}

    // region Private classes

	abstract class DialogCallback implements CustomDialogEventListener {}

	/**
	 * Inner class that passes the two SMS broadcasts on to the fragment; a receiver registered
	 * without a Handler gets onReceive on the main thread, so refreshDisplay can touch the UI
	 * directly.
	 */
	class ReceiveMessages extends BroadcastReceiver {

		/**
		 * The fragment to notify, set once in the constructor.
		 */
		private FirstLaunchFragment listener;

		public ReceiveMessages(final FirstLaunchFragment listener) {

			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the two actions added in registerMyself; any other action leaves the display
			// unchanged.
			if (intent.getAction().equals(IntentsHelper.SMS_STATUS_HAVE_BEEN_RECEIVED)
					|| intent.getAction().equals(IntentsHelper.SMS_SUBSCRIPTION_HAVE_BEEN_RECEIVED)) {
				listener.onStatusChanged();
			}
		}

		public void registerMyself(final Activity activity) {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(IntentsHelper.SMS_STATUS_HAVE_BEEN_RECEIVED);
			intentFilter.addAction(IntentsHelper.SMS_SUBSCRIPTION_HAVE_BEEN_RECEIVED);
			// Registered on the activity context, so it must be unregistered with the same
			// activity instance.
			activity.registerReceiver(this, intentFilter);
		}

		public void unregisterMyself(final Activity activity) {
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered; the fragment's myReceiverIsRegistered flag keeps this from being
			// called twice.
			activity.unregisterReceiver(this);
		}
	}

	//endregion
}

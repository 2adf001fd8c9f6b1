package com.ei.spidengine.controls.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.containers.Date;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.documents.EIImagePickerFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.form.SpidFormCondition;
import com.ei.spidengine.form.SpidFormDynamicLoading;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.form.SpidFormItem;
import com.ei.spidengine.views.form.items.SpidCheckboxFormItem;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidPasswordFormItem;
import com.ei.spidengine.views.form.items.SpidSeekBarFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.views.form.items.SpidTextInputFormItem;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * {@link EIFormFragmentTemplate} template compatible with the Spid Engine
 *
 */
public abstract class SpidFormFragmentTemplate extends EIFormFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface {

	/**
	 * Layout to use for this form fragment
	 *
	 * @return Layout ID
	 */
	@Override
	public int getFormLayout() {
		// When a SpidView is displayed, its own template decides the layout and the parent layout
		// is not used.
		if (willDisplayASpidView()) {
			return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
		}
		return super.getFormLayout();
	}

	@Save
	private HashMap<EIGenericFormItem, String> formItemsIdMap;
	@Save
	private HashMap<EIGenericFormItem, SpidItem> formItemsSpidItemsMap;
	private ArrayList<SpidFormCondition> conditions;
	@Save
	private HashMap<View, SpidItem> formViewsItemsMap;
	private SpidView spidView;

	/**
	 * Get the associated SpidView
	 *
	 * @return
	 */
	protected SpidView getSpidView() {
		if (!this.willDisplayASpidView()) {
			return null;
		}

		// The SpidView is read once from the fragment arguments and cached, so later calls return
		// the same instance even if the arguments change.
		if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
			spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
		}

		return spidView;
	}

	/**
	 * Get the {@link HashMap} that contains associations between inflated views and {@link SpidItem}
	 *
	 * @return
	 */
	public HashMap<View, SpidItem> getFormViewsItemsMap() {
		return formViewsItemsMap;
	}

	/**
	 * Get the {@link HashMap} that contains associations between ids and {@link EIGenericFormItem}
	 *
	 * @return
	 */
	public HashMap<String, EIGenericFormItem> getIdsFormItemsMap() {
		return idsFormItemsMap;
	}

	@Save
	private HashMap<String, EIGenericFormItem> idsFormItemsMap;

	/**
	 * When no SpidView is expected there is nothing to wait for, so data counts as available.
	 */
	@Override
	public boolean isDataAvailable() {
		// If the fragment should not have a SpidView, return true
		// otherwise, check if the associated SpidView has been set
		return !this.willDisplayASpidView() || this.getSpidView() != null;
	}


	private SpidFormDynamicLoading spidFormDynamicLoading = new SpidFormDynamicLoading(this);

	@Override
	public void onCreateWithCache(Bundle savedInstanceState) {
		super.onCreateWithCache(savedInstanceState);

		if (this.willDisplayASpidView()) {
			// The SpidView is processed before any view is created, because fillFormView later
			// reads the sections and actions it holds.
			SpidFragmentCommon.processSpidView(this, this.getSpidView());

			SpidPerformanceWatcher.resetTimestamp(this.getSpidView());
		}
	}

	@Override
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View spidFragmentView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

		if (this.willDisplayASpidView()) {
			// Inputs must exist before the IME actions below are set up, since those actions are
			// chosen from the form's item list.
			fillFormView(spidFragmentView);
			addFormActions();

			if (this.getEiForm() != null && this.getEiForm().getItems() != null && !this.getEiForm().getItems().isEmpty()) {
				for (EIGenericFormItem item : this.getEiForm().getItems()) {
					// Only text widgets get IME actions. Other widgets keep their default keyboard
					// behaviour.
					if (item instanceof EIWidgetInterface && ((EIWidgetInterface) item).getWidget() instanceof EditText) {
						setIMEAction((EditText) ((EIWidgetInterface) item).getWidget(), item);
					}
				}
			}

			SpidPerformanceWatcher.logPerformance("create fragment view for " + this.getSpidView().getTitle() + " " + this.getSpidView(), this.getSpidView());
		}

		return spidFragmentView;
	}

	@Override
	public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
		super.onViewCreatedWithCache(view, savedInstanceState);

		// Focus is requested both here and on resume, so returning to the fragment focuses the
		// input again.
		focusFirstMeaningfulInput();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.willDisplayASpidView()) {
			focusFirstMeaningfulInput();
		}
	}

	@Override
	protected int getErrorReloadLayoutId() {
		// No error-reload layout is supplied.
		return 0;
	}

	@Override
	public View getEmptyView() {
		// Spid views supply no empty view, so the form is never replaced by one.
		return this.willDisplayASpidView() ? null : super.getEmptyView();
	}

	@Override
	protected boolean fixFormLifecycle() {
		return this.willDisplayASpidView();
	}

	@Override
	public void formWasValidated() {
		if (!this.willDisplayASpidView()) {
			return;
		}

		// Validation through the form never uses dynamic loading, so image picker values are
		// always sent here.
		submitForm(false);
	}

	/**
	 * Submits the form.
	 *
	 * @param shouldCheckDynamicLoading {@code true} to check that this form
	 *                                  applies for dynamic loading
	 */
	@Nullable
	public SpidWebservice submitForm(boolean shouldCheckDynamicLoading) {
		HashMap<String, Object> parameters = new HashMap<>();

		// This loop needs the maps built by fillFormView. Iteration follows HashMap order, not
		// screen order.
		for (EIGenericFormItem formItem : this.formItemsIdMap.keySet()) {

			// Inputs whose condition is not met are hidden, and are left out of the request.
			if (!areConditionsMetForFormItem(formItem)) {
				continue;
			}

			// Dynamic-loading requests leave out image picker values and send every other visible
			// input.
			if (!shouldCheckDynamicLoading) {
				parameters.put(this.formItemsIdMap.get(formItem), formItem.getValue());
			} else if (!(formItem instanceof EIImagePickerFormItem)) {
				parameters.put(this.formItemsIdMap.get(formItem), formItem.getValue());
			}
		}

		// Form parameters are added after the inputs, so a parameter whose key equals an input
		// name overrides that input's value.
		if (this.getSpidView().getFormParameters() != null) {
			for (FormParameter formParameter : this.getSpidView().getFormParameters()) {
				parameters.put(formParameter.getKey(), formParameter.getValue());
			}
		}

		// The view must carry a SUBMIT action, because its link is used without a null check.
		SpidLink link = this.getSpidView().getAction(SpidAction.SpidActionType.SUBMIT).getLink();

		SpidWebservice webservice = null;
		// Only the dynamic-loading path returns its webservice. A normal submit goes through link
		// handling and returns null.
		if (shouldCheckDynamicLoading) {
			webservice = SpidUtils.callSpidWebServiceFromFragment(this, link, parameters, this, this.getView(), true);
		} else {
			SpidUtils.handleLinkClick(link, parameters, this, this.getView());
		}
		return webservice;
	}

	@Override
	public void formValidationFailed(ArrayList<EIFormError> errors) {

	}

	@Override
	public void buttonClicked(Button button, EIButtonType buttonType) {
		if (!this.willDisplayASpidView()) {
			return;
		}

		SpidAction action = this.getSpidAction(buttonType);
		if (action != null) {
			SpidUtils.handleLinkClick(action.getLink(), null, this, this.getView());
		}
	}

	/**
	 * Get the {@link SpidAction} that corresponds to the given {@link EIButtonType EIButtonType}
	 *
	 * @param buttonType
	 * @return the {@link SpidAction} that corresponds to the given {@link EIButtonType EIButtonType}
	 */
	private SpidAction getSpidAction(EIButtonType buttonType) {
		SpidAction action = null;

		// Only CANCEL buttons map to an action. The first CANCEL action found is used.
		for (SpidAction spidAction : this.getSpidView().getActions()) {
			switch (spidAction.getType()) {
				case CANCEL:
					if (buttonType == EIButtonType.CANCEL) {
						action = spidAction;
					}
					break;
				default:
					break;
			}

			if (action != null) {
				break;
			}
		}

		return action;
	}

	/**
	 * Adds the validate/cancel row with customized texts
	 */
	private void addFormActions() {
		SpidAction submitAction = null;
		SpidAction cancelAction = null;
		if (this.getSpidView().getActions() != null) {
			// If several actions share a type, the last one of each type is passed on.
			for (SpidAction action : this.getSpidView().getActions()) {
				switch (action.getType()) {
					case CANCEL:
						cancelAction = action;
						break;
					case SUBMIT:
						submitAction = action;
						break;
					default:
						break;
				}
			}
		}

		onValidateCancelButtonsRequested(submitAction, cancelAction);
	}

	/**
	 * Fills the {@link EIFormFragmentTemplate EIFormFragmentTemplate}
	 *
	 * @param spidFragmentView
	 */
	private void fillFormView(View spidFragmentView) {
		// The maps are rebuilt on every view creation, so they only describe the views inflated
		// this time.
		this.formItemsIdMap = new HashMap<>();
		this.formItemsSpidItemsMap = new HashMap<>();
		this.idsFormItemsMap = new HashMap<>();
		this.formViewsItemsMap = new HashMap<>();
		this.conditions = new ArrayList<>();

		if (this.getSpidView().getSections() == null) {
			return;
		}

		// Inflates Header Item
		if (this.getSpidView().getHeaderItem() != null) {
			fillItemView(this.getSpidView().getHeaderItem(), spidFragmentView, R.id.spid_technical_header);
		}

		// Inflates each Section
		for (SpidSection section : this.getSpidView().getSections()) {

			// Add section header item
			addItem(section.getSectionHeaderItem(), spidFragmentView);

			// Check if there are any Items to display in the current Section
			if (section.getItems() == null) {
				continue;
			}

			for (SpidItem item : section.getItems()) {
				fillItemView(item, spidFragmentView);
			}
		}

		// Inflates Footer Item
		if (this.getSpidView().getFooterItem() != null) {
			fillItemView(this.getSpidView().getFooterItem(), spidFragmentView, R.id.spid_technical_footer);
		}

		addConditions();
	}

	/**
	 * Fills a given {@link SpidItem} into the form
	 *
	 * @param item                the {@link SpidItem} to fill in
	 * @param spidFragmentView the current fragment View
	 */
	private void fillItemView(SpidItem item, View spidFragmentView) {
		fillItemView(item, spidFragmentView, R.id.holder_VG);
	}

	/**
	 * Fills a given {@link SpidItem} into the form
	 *
	 * @param item
	 * @param spidFragmentView
	 * @param inputsHolderId   the ID of the parent View to use
	 */
	private void fillItemView(SpidItem item, View spidFragmentView, int inputsHolderId) {
		View addedView = addItem(item, spidFragmentView, inputsHolderId);
		// addedView is null when addItem skipped the item. HashMap accepts null as a key, so later
		// skipped items overwrite the same entry.
		formViewsItemsMap.put(addedView, item);
		updateVisibilityState(item, addedView);
	}

	private View addItem(SpidItem spidItem, View spidFragmentView) {
		return addItem(spidItem, spidFragmentView, R.id.holder_VG);
	}

	private View addItem(SpidItem spidItem, View spidFragmentView, int inputsHolderId) {
		View inflatedView = null;

		if (spidItem == null) {
			return inflatedView;
		}

		// An item without inputs is shown as a detail element. An item with inputs must declare a
		// layout, or it is dropped with a warning.
		if (spidItem.getInputs() == null || spidItem.getInputs().isEmpty()) {
			EIDetailElement element = SpidDetailFragmentTemplate.addEIDetailElement(this, spidFragmentView, spidItem, inputsHolderId);
			inflatedView = element.getInflatedView();
		} else if (spidItem.getLayout() != null) {
			inflatedView = addInputItem(spidItem, spidFragmentView, inputsHolderId);
		} else {
			Log.w("Found item without template, skipped.");
		}

		return inflatedView;
	}

	/**
	 * Add an input to the view
	 *
	 * @param spidItem
	 * @param spidFragmentView
	 * @return the inflated item input view
	 */
	private View addInputItem(SpidItem spidItem, View spidFragmentView) {
		return addInputItem(spidItem, spidFragmentView, R.id.holder_VG);
	}

	/**
	 * Add an input to the view
	 *
	 * @param spidItem
	 * @param spidFragmentView
	 * @param inputsHolderId
	 * @return the inflated item input view
	 */
	private View addInputItem(SpidItem spidItem, View spidFragmentView, int inputsHolderId) {
		LayoutInflater inflater = LayoutInflater.from(this.getEIResourcesContext());
		int layoutId = SpidUtils.retrieveTemplateFromSpidView(spidItem.getLayout());
		// The parent is passed only to resolve layout params. The view is attached after all its
		// inputs are filled in.
		View itemView = inflater.inflate(layoutId, (ViewGroup) spidFragmentView.findViewById(inputsHolderId), false);
		SpidTemplateMapping.fillView(this, itemView, spidItem);

		for (SpidInput input : spidItem.getInputs()) {
			ViewGroup inputHolder = null;
			int inputLayoutId = 0;
			// Hidden inputs get no view: inputHolder stays null and inputLayoutId stays 0, and
			// addInput must handle both.
			if (input.getType() != SpidInput.SpidInputType.HIDDEN) {
				inputLayoutId = SpidUtils.retrieveTemplateFromSpidView(input.getLayout());

				// The input's position is the name of an id resource inside the item layout, and
				// that id locates the holder for the input.
				int inputHolderId = ResourcesUtils.getId(EIApplication.getResourcesContext(), input.getPosition());
				inputHolder = (ViewGroup) itemView.findViewById(inputHolderId);
				inflater.inflate(inputLayoutId, inputHolder);
			}
			addInput(spidItem, input, inputHolder, inputLayoutId, itemView, layoutId);
		}

		((ViewGroup) spidFragmentView.findViewById(inputsHolderId)).addView(itemView);

		return itemView;
	}

	/**
	 * Add an input to the view
	 *
	 * @param spidItem
	 * @param input
	 * @param inputHolder
	 * @param inputLayoutId
	 * @param itemView       the parent view of the input
	 * @param layoutId       the layout id of the parent view
	 */
	@SuppressLint("CutPasteId")
	private void addInput(SpidItem spidItem, SpidInput input, View inputHolder, int inputLayoutId, View itemView, int layoutId) {
		EIGenericFormItem item = null;
		SpidInput.SpidInputType type = input.getType();

		// customizeInput runs before the widget is bound, so subclasses see the holder before the
		// value is set. For hidden inputs it receives a null holder.
		customizeInput(spidItem, input, inputHolder, type, inputLayoutId, itemView, layoutId);

		switch (type) {
			case TEXT:
			case NUMBER:
				EditText editText = (EditText) inputHolder.findViewById(R.id.spid_technical_input);

				if (input.getValue() != null) {
					editText.setText(input.getValue());
				}
				addRequirements(editText, input.getRequirements());

				item = new SpidTextInputFormItem(editText, null, inputHolder,
						spidItem, input);
				break;
			case PASSWORD:
				EditText pwdEditText = (EditText) inputHolder.findViewById(R.id.spid_technical_input);

				if (input.getValue() != null) {
					pwdEditText.setText(input.getValue());
				}
				addRequirements(pwdEditText, input.getRequirements());

				item = new SpidPasswordFormItem(pwdEditText, null, inputHolder,
						spidItem, input);
				break;
			case LISTPICKER:
				item = addSpinner(spidItem, input, inputHolder);
				break;
			case CHECKBOX:
				CheckBox checkBox = (CheckBox) inputHolder.findViewById(R.id.spid_technical_input);
				if (input.getValue() != null) {
					// Boolean.parseBoolean returns true only for "true" (any case). Every other
					// value leaves the box unchecked.
					checkBox.setChecked(Boolean.parseBoolean(input.getValue()));
				}

				// The placeholder is displayed as the checkbox text
				checkBox.setText(input.getPlaceholder());

				item = new SpidCheckboxFormItem(checkBox, inputHolder,
						spidItem, input);
				break;
			case SLIDER:
				SeekBar seekBar = (SeekBar) inputHolder.findViewById(R.id.spid_technical_input);
				TextView value = (TextView) inputHolder.findViewById(R.id.spid_technical_input_value);

				View minMaxView = inputHolder.findViewById(R.id.spid_technical_input_min);
				if (minMaxView != null) {
					TextView min = (TextView) minMaxView;
					min.setText(input.getMin());
				}
				minMaxView = inputHolder.findViewById(R.id.spid_technical_input_max);
				if (minMaxView != null) {
					TextView max = (TextView) minMaxView;
					max.setText(input.getMax());
				}

				// Max, min and step must be integer strings. Unlike MAX_LENGTH, a
				// NumberFormatException here is not caught.
				item = new SpidSeekBarFormItem(seekBar, null, value,
						inputHolder, Integer.parseInt(input.getMax()),
						Integer.parseInt(input.getMin()), Integer.parseInt(input.getStep()), spidItem, input);

				if (input.getValue() != null) {
					// SeekBar progress is measured from min. For example, value 30 with min 10
					// gives progress 20.
					seekBar.setProgress(Integer.parseInt(input.getValue()) - Integer.parseInt(input.getMin()));
				}
				break;
			case DATE:

				value = (TextView) inputHolder.findViewById(R.id.spid_technical_input_value);
				item = new SpidDateChooserFormItem(value, inputHolder,
						spidItem, input);
				((SpidDateChooserFormItem) item).setFragment(this);

				// A date is applied only when a value is given, and Date.parse decides the format
				// it accepts.
				if (input.getValue() != null) {
					Date date = Date.parse(input.getValue());
					((SpidDateChooserFormItem) item).setDate(date);
				}

				break;
			case HIDDEN:
				item = new SpidHiddenFormItem(input.getValue(), spidItem, input);
				break;
			case SCAN:
				item = new EIImagePickerFormItem(inputHolder,
						this, new EIImagePickerFormItem.EIImagePickerListener() {
					@Override
					public void onCaptureError(Exception e) {

					}
				}) {
					@Override
					public int getAddText() {
						return R.string.image_button_picker_text_add;
					}

					@Override
					public int getModifyText() {
						return R.string.image_button_picker_text_update;
					}
				};

				// For scan inputs the value is treated as a base64 image.
				if (input.getValue() != null) {
					((EIImagePickerFormItem) item).setBase64Image(input.getValue());
				}

				break;
			default:
				break;
		}

		// The error state is applied to the whole item view for every input, even when no form
		// item is created.
		updateErrorState(spidItem, itemView);

		if (item != null) {
			addEiFormItem(item);
			// The input name is the request key. With duplicate names, idsFormItemsMap keeps only
			// the last item, while formItemsIdMap keeps both and both get sent.
			this.formItemsIdMap.put(item, input.getName());
			this.formItemsSpidItemsMap.put(item, spidItem);
			this.idsFormItemsMap.put(input.getName(), item);
			// Dynamic loading is wired per input after registration, so the item is already in the
			// form when the wiring happens.
			spidFormDynamicLoading.setUpDynamicLoading(item, input);

			// Read-only inputs are still registered and submitted; only their widget is disabled.
			if (input.isReadOnly() && item instanceof EIWidgetInterface) {
				((EIWidgetInterface) item).getWidget().setEnabled(false);
			}
		}
	}

	/**
	 * Add a {@link Spinner} to the view
	 *
	 * @param spidItem
	 * @param input
	 * @param inputHolder
	 * @return the associated {@link SpidSpinnerFormItem}
	 */
	private EIGenericFormItem addSpinner(SpidItem spidItem, SpidInput input, View inputHolder) {
		Spinner spinner = (Spinner) inputHolder.findViewById(R.id.spid_technical_input);
		SpidSpinnerFormItem<SpidInputItem> item = new SpidSpinnerFormItem<>(spinner,
				inputHolder, spidItem, input);
		updateSpinnerItem(item, input);

		// For trigger conditions
		item.setOnItemSelectedListener(new EISpinnerFormItem.OnItemSelectedListener<SpidInputItem>() {
			@Override
			public void onItemSelected(SpidInputItem inputItem) {
				// Any spinner change re-evaluates every condition, because other items may depend
				// on this selection.
				triggerConditions();
			}
		}, true);

		return item;
	}

	/**
	 * Update the Spinner
	 *
	 * @param spinnerItem
	 * @param input
	 */
	public void updateSpinnerItem(EISpinnerFormItem spinnerItem, final SpidInput input) {
		// We must restore the selection
		Integer selectedIndex = null;
		// If several items are marked selected, the last one wins. If none is, the spinner keeps
		// its default selection.
		for (int i = 0; i < input.getInputItems().size(); i++) {
			SpidInputItem inputItem = input.getInputItems().get(i);

			if (inputItem.isSelected()) {
				selectedIndex = i;
			}
		}

		Spinner spinner = spinnerItem.getWidget();

		// The flag is set before the adapter change and again before setSelection, so both
		// programmatic changes are marked to be ignored rather than treated as user input.
		spinnerItem.setIgnoreNextInput(true);

		spinner.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return input.getInputItems().size();
			}

			@Override
			public Object getItem(int position) {
				return input.getInputItems().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Context ctx = getEIResourcesContext();
				// A new row is inflated on every call and convertView is never reused.
				View view = LayoutInflater.from(ctx).inflate(ResourcesUtils.getLayout(ctx, input.getInputItemLayout()), parent, false);
				SpidTemplateMapping.fillView(view, input.getInputItems().get(position).getOutputs());

				return view;
			}
		});

		spinnerItem.setIgnoreNextInput(true);

		if (selectedIndex != null) {
			spinner.setSelection(selectedIndex);
		}
	}

	/**
	 * Customize the input
	 *
	 * @param spidItem
	 * @param input
	 * @param inputHolder
	 * @param type
	 * @param inputLayoutId
	 * @param inputsHolder
	 * @param holderLayoutId
	 */
	protected void customizeInput(SpidItem spidItem, SpidInput input, View inputHolder, SpidInput.SpidInputType type, int inputLayoutId, View inputsHolder, int holderLayoutId) {
		// Returning false leaves placeholders unset; subclasses decide this per input.
		if (!shouldCustomizeInput(spidItem, input, inputHolder, type, inputLayoutId, inputsHolder, holderLayoutId)) {
			return;
		}

		EditText editText;

		switch (type) {
			case TEXT:
				editText = (EditText) inputHolder.findViewById(R.id.spid_technical_input);

				if (input.getPlaceholder() != null) {
					editText.setHint(input.getPlaceholder());
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Add input requirements
	 *
	 * @param editText     - The EditText
	 * @param requirements - the requirements to add
	 */
	private void addRequirements(EditText editText, ArrayList<SpidInputRequirement> requirements) {
		if (requirements == null) {
			return;
		}

		for (SpidInputRequirement requirement : requirements) {
			switch (requirement.getType()) {
				case MAX_LENGTH:
					try {
						// setFilters replaces all existing filters, so only the last MAX_LENGTH
						// applies. A non-numeric length is logged and no limit is set.
						editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(requirement.getValue()))});
					} catch (NumberFormatException exception) {
						Log.e(exception);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Determines if the {@link SpidInput} should be customized
	 *
	 * @param spidItem
	 * @param input
	 * @param inputHolder
	 * @param type
	 * @param inputLayoutId
	 * @param inputsHolder
	 * @param holderLayoutId
	 * @return {@code true} to customize the input, {@code false} otherwise
	 */
	protected boolean shouldCustomizeInput(SpidItem spidItem, SpidInput input, View inputHolder, SpidInput.SpidInputType type, int inputLayoutId, View inputsHolder, int holderLayoutId) {
		return true;
	}

	/**
	 * Add conditions to all items that need it
	 */
	private void addConditions() {
		for (Map.Entry<View, SpidItem> entry : formViewsItemsMap.entrySet()) {
			// Only items with a condition get a SpidFormCondition.
			if (!entry.getValue().hasCondition()) {
				continue;
			}

			conditions.add(new SpidFormCondition(entry.getKey(), entry.getValue(), this.getEiForm().getItems(),
					formItemsIdMap));
		}

		// Parents are linked only after every condition exists, so the order in which they were
		// declared does not matter.
		for (SpidFormCondition condition : conditions) {
			condition.findParentsConditions(conditions);
		}

		// This first pass sets the initial visibility from the prefilled values.
		triggerConditions();
	}

	/**
	 * Trigger all conditions
	 */
	private void triggerConditions() {
		// Trigger all parent conditions
		for (SpidFormCondition condition : conditions) {
			triggerCondition(condition);
		}
	}

	/**
	 * Trigger a given condition
	 *
	 * @param condition - the {@link SpidFormCondition condition} to trigger
	 */
	private void triggerCondition(SpidFormCondition condition) {
		// Visibility changes, and the walk into children happens, only when the state flips. An
		// unchanged parent leaves its children as they are.
		boolean isVisible = condition.getView().getVisibility() == View.VISIBLE;

		boolean visibleState = condition.isMet();

		if (isVisible != visibleState) {
			// Unmet conditions use GONE, so a hidden item takes no space.
			condition.getView().setVisibility(!condition.isMet() ? View.GONE : View.VISIBLE);

			// Trigger children conditions
			for (SpidFormCondition childrenCondition : condition.getChildrenConditions()) {
				triggerCondition(childrenCondition);
			}
		}
	}

	/**
	 * Determines if a {@link EIGenericFormItem} currently matchs its conditions
	 *
	 * @param formItem
	 * @return {@code true} if the condition of the input with the given name is met,
	 * or if the associated input has no condition, {@code false} otherwise
	 */
	private boolean areConditionsMetForFormItem(EIGenericFormItem formItem) {
		SpidItem associatedItem = formItemsSpidItemsMap.get(formItem);

		for (SpidFormCondition condition : conditions) {
			// The first condition attached to the item decides. Items without any condition always
			// count as met.
			if (associatedItem.equals(condition.getItem())) {
				return condition.isMet();
			}
		}

		return true;
	}

	@Override
	@SuppressWarnings("SimplifiableIfStatement")
	protected boolean shouldDisplayKeyboardOnCreation() {
		return shouldFocusFirstMeaningfulInputOnCreation();
	}

	/**
	 * Determines if the template should focus on the first
	 * meaningful input (editable and with an error) on
	 * creation.
	 * If such input is not found, the template focus the first
	 * editable input on creation.
	 *
	 * @return {@code true} to focus the first meaningful input on creation, {@code false} otherwise
	 */
	protected boolean shouldFocusFirstMeaningfulInputOnCreation() {
		return false;
	}

	/**
	 * Focus the first meaningful input (editable and with an error)
	 * If such input is not found, the template focus the first editable input
	 */
	private void focusFirstMeaningfulInput() {
		if (!shouldFocusFirstMeaningfulInputOnCreation()) {
			return;
		}

		EIGenericFormItem firstItemToFocus = null;
		EIGenericFormItem firstItemWithErrorToFocus = null;

		// The SpidItem of every form item is looked up here.
		for (EIGenericFormItem item : getEiForm().getItems()) {
			SpidItem spidItem = formItemsSpidItemsMap.get(item);
			if (item.isUserEditable() && areConditionsMetForFormItem(item)) {
				// An editable, visible input with an error takes priority and ends the search.
				// Otherwise the first editable, visible input is focused.
				if (spidItem.hasError()) {
					firstItemWithErrorToFocus = item;
					break;
				}

				if (firstItemToFocus == null) {
					firstItemToFocus = item;
				}
			}
		}

		if (firstItemWithErrorToFocus != null) {
			firstItemWithErrorToFocus.showInputMethod();
		} else if (firstItemToFocus != null) {
			firstItemToFocus.showInputMethod();
		}
	}

	/**
	 * Set up the IME associated to the given {@link EditText}
	 *
	 * @param editText
	 * @param item
	 */
	private void setIMEAction(EditText editText, final EIGenericFormItem item) {
		EIGenericFormItem nextItem = getNextFocusableItem(item);

		// The last editable item gets DONE, which submits the form. Other items get NEXT.
		if (nextItem == null) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					formWasValidated();
					result = true;
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					focusNextInput(item);
					result = true;
				}

				return result;
			}
		});
	}

	/**
	 * Switch the focus to the next editable input after the given one
	 *
	 * @param currentInput
	 */
	public void focusNextInput(EIGenericFormItem currentInput) {
		EIGenericFormItem nextItem = getNextFocusableItem(currentInput);

		if (nextItem != null) {
			nextItem.showInputMethod();

			// The current input method is hidden when the next item uses an OTHER input method, or
			// when the current one is not keyboard-based, so the keyboard stays open only from one
			// text field to the next.
			if (nextItem.getInputMethod() == EIGenericFormItem.EIInputMethod.OTHER
					|| currentInput.getInputMethod() != EIGenericFormItem.EIInputMethod.KEYBOARD) {
				currentInput.hideInputMethod();
			}
		}
	}

	/**
	 * Returns the next editable input of the given one
	 *
	 * @param input
	 * @return
	 */
	@Nullable
	private EIGenericFormItem getNextFocusableItem(EIGenericFormItem input) {
		// An item not in the list gives -1, so the search starts at the first item. Hidden items
		// are not skipped, because only isUserEditable is checked.
		int index = getEiForm().getItems().indexOf(input);

		while (index < (getEiForm().getItems().size() - 1)) {
			EIGenericFormItem item = getEiForm().getItems().get(++index);

			if (item.isUserEditable()) {
				return item;
			}
		}

		return null;
	}

	@Override
	public void onDetailElementAdded(SpidItem spidItem, EIDetailElement element) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (willDisplayASpidView()) {
			SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
		}
	}

	@Override
	public boolean drawDividerForLastItemInSection() {
		return false;
	}

	@Override
	public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice spidWebservice) {
		if (spidWebservice.isDynamicLoading()) {
			if (spidResponse.getView() != null) {
				// The new form parameters are stored before the refresh, so the next submit sends
				// them.
				this.getSpidView().setFormParameters(spidResponse.getView().getFormParameters());
			}
			spidFormDynamicLoading.refreshDisplay((SpidView) spidResponse.getContent(), spidWebservice);
		} else {
			// Responses that are not dynamic loading open a new screen rather than updating this
			// form.
			SpidActivity.startWithSpidResponse(spidResponse, this, spidWebservice.getCallingView());
		}
	}

	@Override
	public void onError(WebServiceException e, WebService service) {
		super.onError(e, service);

		if (willDisplayASpidView()) {
			// Dynamic-loading errors are reported only when a SpidView is displayed.
			spidFormDynamicLoading.onError(service);
		}
	}

	protected abstract void onValidateCancelButtonsRequested(SpidAction submitAction, SpidAction cancelAction);

	public abstract void onDynamicRefreshRunning();

	public abstract void onDynamicRefreshOver();

	public abstract void onDynamicRefreshError(View.OnClickListener cb);

	/**
	 * Updates the error state of the item with its associated items
	 *
	 * @param spidItem
	 * @param itemView
	 */
	public abstract void updateErrorState(SpidItem spidItem, View itemView);

	/**
	 * Updates the visibility state of the item
	 *
	 * @param spidItem
	 * @param itemView
	 */
	public abstract void updateVisibilityState(SpidItem spidItem, View itemView);


}

/*
 * Abstract Android form fragment that builds its form at runtime and routes button clicks. A
 * subclass calls the add* helpers; each inflates a row layout into formHolder (headers go into
 * formHeaderHolder), wraps the widgets in an EIGenericFormItem, appends it to eiForm and empties
 * the placeholder view, while each get* twin only inflates and attaches the row without
 * registering it. Buttons are tagged with an EIButtonType and go through onClick: VALIDATE runs
 * eiForm.isValid and then formWasValidated or formValidationFailed, and every other type goes to
 * buttonClicked. Because the instance is retained, onCreateMainView parks the current form in
 * savedEiForm and onResume copies its values into the rebuilt items by position, so items must be
 * re-added in the same order. When fixFormLifecycle() returns true, raw item values also go into
 * the saved-state Bundle, keyed by item index.
 */
package com.ei.controls.fragments.templates;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.form.EIForm;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIAutoCompleteTextInputFormItem;
import com.ei.form.item.EIButtonFormItem;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EIFormHeader;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIPasswordFormItem;
import com.ei.form.item.EIRadioGroupFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.EIWebViewFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.type.EIButtonType;
import com.ei.style.EIStyle;
import com.ei.utils.Log;
import com.ei.utils.ViewUtils;
import com.ei.views.EIRadioGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class EIFormFragmentTemplate extends EIFragment implements EIFragmentCommonInterface, View.OnClickListener {

  /**
   * Container that receives every row inflated by getViewRoot; the other holders fall back to it
   * when the form layout lacks their ids.
   */
  protected ViewGroup    formHolder;
  /**
   * Parent for the wrapper layout inflated by addValidateModifyCancelButtons; it is the same view
   * as formHolder when the form layout has no button_holder_VG.
   */
  protected ViewGroup    buttonHolder;
  /**
   * Exposed to subclasses only; it falls back to formHolder when the layout has no main_holder_VG.
   */
  protected ViewGroup    mainFormHolder;
  /**
   * Parent of header rows built by getHeader, kept apart from formHolder so clearForm leaves
   * headers in place unless both ids resolve to the same view.
   */
  protected ViewGroup    formHeaderHolder;

  /**
   * Current list of items, in the order they were added; that order is the key used by
   * restoreOldForm and by the saved-state Bundle entries.
   */
  protected EIForm       eiForm      = new EIForm();

  /**
   * Form from before the last onCreateMainView, held until restoreOldForm copies its values in
   * onResume and resets it to null.
   */
  protected EIForm       savedEiForm = null;

  /**
   * Validate button created by the latest addValidateModifyCancelButtons call; the keyboard send
   * action clicks it. Buttons found by id in onViewCreated are not stored here.
   */
  protected Button       validateButton   = null;
  /**
   * Optional container of the placeholder shown while the form is empty; every add*Item helper and
   * addEIDetailElement clears it, but addEiFormItem alone does not.
   */
  private ViewGroup      emptyViewHolder  = null;
  /**
   * Last single-line text, auto-complete or password input added; addValidateModifyCancelButtons
   * gives it the keyboard action, so buttons must be added after the final input.
   */
  private EITextInputFormItem lastTextInput;

  /**
   * Prefix of the Bundle keys; the item index is appended, giving the prefix followed by 0, then
   * 1, and so on.
   */
  private static final String FORM_RESTORATION = "SpidFormRestore";

  /**
   * @see ViewUtils#generateViewId()
   * @return un id de vue généré
   */
  @SuppressWarnings("javadoc")
  @Deprecated
  public static int generateViewId() {
    return ViewUtils.generateViewId();
  }

  public EIFormFragmentTemplate(){
    super();
    lastTextInput = null;
    // Keeps this instance, and therefore eiForm, across configuration changes, which is what lets
    // onCreateMainView hand the old form to savedEiForm.
    setRetainInstance(true);
  }
  /**
   * Surchargez cette méthode pour fournir le layout
   * "bullet" de l'écran.<br>
   * Par défaut, {@code R.layout.lisa_form_layout}
   */
  public int getFormLayout(){
    // The layout must define holder_VG, since formHolder is dereferenced by every row helper and
    // is the fallback for the other holders; the remaining holder ids and empty_holder_VG are
    // optional.
    return R.layout.lisa_form_layout;
  }

  /**
   * Surchargez cette méthode pour fournir un comportement spécifique pour
   * la vue qui doit s'afficher lorsqu'aucun formulaire n'est encore défini<br>
   * Par défaut, {@code R.layout.lisa_progressbar}<br>
   * <br>Null est une valeur valide et supprime cette vue.
   */
  public View getEmptyView(){
    // Inflated without a parent, so the root's layout params are dropped; onCreateMainView
    // attaches the placeholder with MATCH_PARENT params instead.
    return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
  }

  /**
   * Crée la vue principale du fragment à partir de {@link #getFormLayout()}
   *
   * @return la vue principale
   */
  @Override
  public View onCreateMainView(LayoutInflater inflater, ViewGroup parent) {
    // On fige un nouveau formulaire pour le remplissage...
    savedEiForm = eiForm;
    // A fresh form is started so the subclass can re-add its items against the new views while the
    // old items, still bound to the old views, keep the values entered before recreation.
    eiForm = new EIForm();
    // Not attached here; the caller attaches the returned view.
    View mainView = inflater.inflate(getFormLayout(), parent, false);

    formHolder       = (ViewGroup) mainView.findViewById(R.id.holder_VG);
    buttonHolder     = (ViewGroup) mainView.findViewById(R.id.button_holder_VG);
    mainFormHolder   = (ViewGroup) mainView.findViewById(R.id.main_holder_VG);
    formHeaderHolder = (ViewGroup) mainView.findViewById(R.id.header_holder_VG);

    // With only holder_VG in the layout, main content, buttons and headers all share one
    // container.
    if (mainFormHolder == null){
      mainFormHolder = formHolder;
    }
    if (buttonHolder == null){
      buttonHolder = formHolder;
    }
    if (formHeaderHolder == null){
      formHeaderHolder = formHolder;
    }

    // May be null; then no placeholder is shown and the clearing calls in the add helpers are
    // skipped.
    emptyViewHolder = (ViewGroup) mainView.findViewById(R.id.empty_holder_VG);
    View v = getEmptyView();

    // Both the holder and a non-null empty view are needed, so a subclass disables the placeholder
    // by returning null from getEmptyView.
    if (emptyViewHolder != null && v != null){

      // MATCH_PARENT in both directions lets the placeholder, a progress bar by default, fill its
      // holder.
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      emptyViewHolder.addView(getEmptyView(), lp);
    }

    return mainView;
  }

  /**
   * Impl default methods
   */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Buttons declared directly in the form layout under these ids get the same tags as
        // generated buttons, so they share the onClick dispatch; any that are absent are skipped.
        View v = view.findViewById(R.id.validate_BT_form);
        View m = view.findViewById(R.id.modify_BT_form);
        View c = view.findViewById(R.id.cancel_BT_form);

        if (v != null) {
            v.setTag(EIButtonType.VALIDATE);
            v.setOnClickListener(this);
        }
        if (m != null) {
            m.setTag(EIButtonType.MODIFY);
            m.setOnClickListener(this);
        }
        if (c != null) {
            c.setTag(EIButtonType.CANCEL);
            c.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each item stores its current value before the fragment leaves the screen.
        for (EIGenericFormItem item : eiForm.getItems())
        {
            item.saveValue();
            // Password values are masked in the log; other items log their raw restore value.
            Log.v("saving " + item + " " + (item instanceof EIPasswordFormItem ? "***" : item.getRawRestoreValue()) );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the keyboard mode is set; it does nothing unless onCreateMainView has parked
        // a previous form since the last resume.
        restoreOldForm();
        if (getEIActivity() != null)
        {
            // The default of shouldDisplayKeyboardOnCreation is true, so the soft keyboard is
            // forced visible unless a subclass overrides it.
            if (shouldDisplayKeyboardOnCreation()) {
                getEIActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            else {
                getEIActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Rows inflated from the same layout share ids such as input_ET, and Android saves view
        // state by id, so each widget gets a unique generated id before the superclass records
        // view state.
        if (fixFormLifecycle() ) {
            // on régénère les ids des widgets avant la sauvegarde de l'état des vues
            for  (EIGenericFormItem item : getEiForm().getItems())
                if (item instanceof EIWidgetInterface) {
                    View v = ((EIWidgetInterface) item).getWidget();
                    v.setId(ViewUtils.generateViewId());
                }
        }

        // Must run after the ids are regenerated, so the view hierarchy state is stored under the
        // new ids.
        super.onSaveInstanceState(outState);

        if ( fixFormLifecycle()) {

            try {
                // One entry per item index; for three items, keys end in 0, 1 and 2, matching the
                // index loop in onViewStateRestored.
                for (int i = 0; i < getEiForm().getItems().size(); i++) {
                    Serializable value = getEiForm().getItems().get(i).getRawRestoreValue();
                    outState.putSerializable(FORM_RESTORATION + ""+i, value);
                }
            }catch (Exception e) {
                // An exception stops the loop, so items after the failing index get no Bundle
                // entry.
                Log.e(e);
            }
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Off by default; also skipped on a first creation, when no Bundle exists.
        if (fixFormLifecycle() && savedInstanceState != null) {

            try {

                if ( getEiForm()!= null && getEiForm().getItems() != null ) {
                    for (int i = 0; i < getEiForm().getItems().size(); i++) {

                        // A missing key yields null and leaves that item untouched, for example
                        // when the rebuilt form has more items than were saved.
                        Serializable value = savedInstanceState.getSerializable(FORM_RESTORATION + "" + i);
                        if (value != null) {
                            // A throwaway text item with no views, used only to carry the raw
                            // value into setValueFrom, which takes another item as its source.
                            EIGenericFormItem restoreItem = new EITextInputFormItem(null, null, null);
                            restoreItem.setRawRestoreValue(value);
                            getEiForm().getItems().get(i).setValueFrom(restoreItem);

                        }
                    }
                }
            }catch (Exception e) {
                Log.e(e);
            }
        }
    }

  /**
   * Par défaut désactivé
   */
  protected boolean fixFormLifecycle () {return false;}

  /**
   * Appelle {@link EIDetailElement#inflateAndFillView(LayoutInflater, ViewGroup)}
   * Rajoute la view de la EIDetEL au {@link #formHolder}
   */
  public EIDetailElement addEIDetailElement(EIDetailElement eiDetail) {
    // The detail view goes straight into formHolder and is not added to eiForm, so it takes no
    // part in validation, onPause saving or restoration.
    formHolder.addView(eiDetail.inflateAndFillView(getActivity().getLayoutInflater(), formHolder));
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return eiDetail;
  }

  /**
   * Déterminer si le clavier doit s'affihcer au lancement
   */
  protected boolean shouldDisplayKeyboardOnCreation(){
    // Read in onResume to choose between an always-visible and an always-hidden soft keyboard.
    return true;
  }

  /**
   * @return l'EIForm rattaché à ce template
   */
  public EIForm getEiForm(){
    return eiForm;
  }

  /**
   * Rajoute un EIFormItem à l'EIForm, n'a pas d'effet sur vue.
   * @param eiFormItem
   */
  public void addEiFormItem(EIGenericFormItem eiFormItem){
    // Only the model changes; the row view is placed by the get* helper and the placeholder is
    // left as is.
    eiForm.addItem(eiFormItem);
  }

  public void clearForm (){
    // Removes every row in formHolder; headers and buttons are removed too only when their holders
    // fell back to formHolder.
    formHolder.removeAllViews();
    eiForm.setItems(new ArrayList<EIGenericFormItem>());
  }
  // en-tetes et titres
  /**
   * Execute {@link #getHeader(int, int, String, ArrayList)} mais rajoute un headerItem
   * via {@link #addHeaderItem(EIFormHeader)}
   */
  public EIFormHeader addHeader(int layoutId,
                              int subTitleLayoutId,
                              String title, ArrayList<String> subtitles){
    // The header row lands in formHeaderHolder, not formHolder, and is registered in eiForm like
    // any other item.
    return addHeaderItem(getHeader(layoutId,subTitleLayoutId,title,subtitles));
  }

  public EIFormHeader getHeader(int layoutId,
                                              int subTitleLayoutId,
                                              String title,
                                              ArrayList<String> subtitles) {
    // The header layout needs title_TV and, when subtitles are given, subtitle_holder_VG; each
    // subtitle layout needs subtitle_TV.
    ViewGroup vg = getHeaderViewGroupAndSetTitle(layoutId,title);
    ViewGroup subTitleViewHolder = (ViewGroup) vg.findViewById(R.id.subtitle_holder_VG);
    // With two subtitles, two subtitle rows are inflated and appended in list order; a null list
    // adds none.
    if ( subtitles != null)
      for (String subTitle : subtitles) {
        View v = getActivity().getLayoutInflater().inflate(subTitleLayoutId, subTitleViewHolder, false);
        TextView subTitleTV = (TextView) v.findViewById(R.id.subtitle_TV);
        subTitleTV.setText(subTitle);
        subTitleViewHolder.addView(v);
      }
    // The item wraps the whole header group rather than a single widget.
    EIFormHeader header = new EIFormHeader(vg);
    return header;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EIFormHeader addHeaderItem(EIFormHeader eiFormHeader){
    addEiFormItem(eiFormHeader);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return eiFormHeader;
  }

  public EITextViewFormItem addTextValue(int layoutId,
                              String title,
                              String value){

    return addTextValueItem(getTextValue(layoutId,title,value));

  }
  public EITextViewFormItem getTextValue(int layoutId,
                                         String title,
                                         String value){

    // The title goes to title_TV if present; the layout must contain value_TV, and a null value is
    // shown as empty text.
    View vg = getViewRootAndSetTitle(layoutId, title);
    TextView titleTV = (TextView) vg.findViewById(R.id.title_TV);
    TextView valueTv = (TextView) vg.findViewById(R.id.value_TV);
    valueTv.setText(value == null ? "" : value);
    EITextViewFormItem textValue = new EITextViewFormItem(titleTV,valueTv,vg);
    return  textValue;
  }

  public EITextViewFormItem addTextValueItem(EITextViewFormItem eiTextView){
    addEiFormItem(eiTextView);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return eiTextView;
  }

  /**
   * Execute {@link #addTextInput(int, String, String, String)} mais sans unité
   */
  public EITextInputFormItem addTextInput(int layoutId,
                              String title,
                              String hint){
    // A null unit leaves unit_TV exactly as the layout defines it.
    return addTextInput(layoutId, title, hint, null);
  }

  public EIAutoCompleteTextInputFormItem addAutoCompleteTextInput(int layoutId,
                                                            String title,
                                                            String hint,
                                                            String unit) {
      return addAutoCompleteTextInputItem(getAutoCompleteTextInput(layoutId,title,hint,unit));
  }

  public EIAutoCompleteTextInputFormItem getAutoCompleteTextInput(int layoutId,
                                                            String title,
                                                            String hint) {
      return getAutoCompleteTextInput(layoutId,title,hint,null);
  }

  public EIAutoCompleteTextInputFormItem getAutoCompleteTextInput(int layoutId,
                                                            String title,
                                                            String hint,
                                                            String unit) {
      // input_ET in this layout must be an AutoCompleteTextView or the cast fails.
      View vg = getViewRootAndSetTitle(layoutId, title);
      AutoCompleteTextView acTV = (AutoCompleteTextView) vg.findViewById(R.id.input_ET);
      TextView titleTV = (TextView) vg.findViewById(R.id.title_TV);
      // unit_TV is looked up only for a non-null unit; an empty unit keeps the layout's default
      // visibility, and any other value makes it visible with that text.
      if (unit != null) {
          TextView unitTV = (TextView) vg.findViewById(R.id.unit_TV);
          if (!"".equals(unit)) {
              unitTV.setVisibility(View.VISIBLE);
              unitTV.setText(unit);
          }
      }
      // A null hint becomes an empty hint rather than keeping the layout's hint.
      acTV.setHint(hint == null ? "" : hint);
      EIAutoCompleteTextInputFormItem acTIFItem = new EIAutoCompleteTextInputFormItem(
              acTV, titleTV, vg);

      return acTIFItem;
    }

  public EIAutoCompleteTextInputFormItem addAutoCompleteTextInputItem(EIAutoCompleteTextInputFormItem acTIFItem) {
      // Being stored in lastTextInput, whose type is EITextInputFormItem, this auto-complete item
      // can receive the keyboard send action when buttons are added later.
      lastTextInput = acTIFItem;
      addEiFormItem(acTIFItem);
      if (emptyViewHolder != null) {
          emptyViewHolder.removeAllViews();
      }
      return acTIFItem;
    }

  public EIAutoCompleteTextInputFormItem addAutoCompleteTextInput(int layoutId,
                                                                  String title,
                                                                  String hint){
    return addAutoCompleteTextInput(layoutId, title, hint, null);
  }

    /**
     * Execute {@link #getTextInput(int, String, String, String)} puis l'ajoute via
     * {@link #addTextInputItem(EITextInputFormItem)}
     * @param unit si non null
     */
  public EITextInputFormItem addTextInput(int layoutId,
                                          String title,
                                          String hint, String unit){
    return addTextInputItem(getTextInput(layoutId,title,hint,unit));
  }
    public EITextInputFormItem getTextInput(int layoutId,
                                          String title,
                                          String hint){
        return getTextInput(layoutId, title, hint,null);
    }

  public EITextInputFormItem getTextInput(int layoutId, String title, String hint, String unit) {
    // Same unit and hint rules as the auto-complete variant, but input_ET is used as a plain
    // EditText.
    View vg = getViewRootAndSetTitle(layoutId, title);
    EditText et = (EditText)vg.findViewById(R.id.input_ET);
    TextView titleTV = (TextView)vg.findViewById(R.id.title_TV);
    if(unit!=null){
      TextView unitTV = (TextView)vg.findViewById(R.id.unit_TV);
      if (!"".equals(unit)) {
        unitTV.setVisibility(View.VISIBLE);
        unitTV.setText(unit);
      }
    }
    et.setHint(hint==null ? "" : hint);
    EITextInputFormItem tifItem = new EITextInputFormItem(et, titleTV, vg);

    return tifItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EITextInputFormItem addTextInputItem(EITextInputFormItem tifItem){
    // The most recent text input wins; adding another input after the buttons leaves the keyboard
    // action on the earlier one.
    lastTextInput = tifItem;
    addEiFormItem(tifItem);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return tifItem;
  }

  /**
   * Execute {@link #addTextInput(int, String, String)} mais la boite
   * acceptera le multiline
   */
  public EITextInputFormItem addMultilineTextInput(int layoutId, String title, String hint){
    EITextInputFormItem eiTextInputFormItem = addTextInput(layoutId, title, hint);
    // A multiline input is skipped by the keyboard action wiring in
    // addValidateModifyCancelButtons, even when it is the last input.
    eiTextInputFormItem.setMultiline(true);
    return eiTextInputFormItem;
  }

  /**
   * Execute {@link #getText(int, CharSequence)} puis l'ajoute via
   * {@link #addTextItem(EITextViewFormItem)}
   */
  public EITextViewFormItem addText(int layoutId, CharSequence text){
    return addTextItem(getText(layoutId,text));
  }
  public EITextViewFormItem getText(int layoutId, CharSequence text){
      // No title handling here; the layout must contain textview_TV.
      View vg = getViewRoot(layoutId);
      TextView tv = (TextView)vg.findViewById(R.id.textview_TV);
      tv.setText(text);
      EITextViewFormItem tvfItem = new EITextViewFormItem(tv, vg);
      return tvfItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EITextViewFormItem addTextItem(EITextViewFormItem tvfItem){
    addEiFormItem(tvfItem);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return tvfItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EIWebViewFormItem addWebViewItem(EIWebViewFormItem wvfItem){
    // The web view item arrives already built; only its registration and the placeholder clearing
    // happen here.
    addEiFormItem(wvfItem);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return wvfItem;
  }

  /**
   * Execute {@link #getButton(int, String)} puis l'ajoute via
   * {@link #addButtonItem(EIButtonFormItem)}
   */
  public EIButtonFormItem addButton(int layoutId, String text){
    return addButtonItem(getButton(layoutId, text));
  }
  public EIButtonFormItem getButton(int layoutId, String text){
    View vg = getViewRoot(layoutId);
    // The layout must contain button_BT. No EIButtonType tag or listener is set, so a click on
    // this button reaches onClick only if the caller wires it.
    Button b = (Button)vg.findViewById(R.id.button_BT);
    b.setText(text);
    EIButtonFormItem buttonItem = new EIButtonFormItem(b, vg);
    return buttonItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EIButtonFormItem addButtonItem(EIButtonFormItem buttonItem){
    addEiFormItem(buttonItem);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return buttonItem;
  }

  /**
   * Execute {@link #getPassword(int, String)} puis l'ajoute via
   * {@link #addPasswordItem(EIPasswordFormItem)}
   */
  public EIPasswordFormItem addPassword(int layoutId,
                              String title){
    return addPasswordItem(getPassword(layoutId, title));
  }

  public EIPasswordFormItem getPassword(int layoutId,
                                         String title){
    View vg = getViewRootAndSetTitle(layoutId, title);
    EditText et = (EditText)vg.findViewById(R.id.input_ET);
    TextView titleTV = (TextView)vg.findViewById(R.id.title_TV);

    EIPasswordFormItem passwordItem = new EIPasswordFormItem(
        et, titleTV, vg);

    return passwordItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EIPasswordFormItem addPasswordItem(EIPasswordFormItem passwordItem){
    addEiFormItem(passwordItem);
    // Passwords also count as the last text input for the keyboard action.
    lastTextInput = passwordItem;
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return passwordItem;
  }
  public EICheckboxFormItem addCheckbox(int layoutId, String title, Boolean isChecked, int checkBoxViewId) {
    return addCheckboxItem(getCheckbox(layoutId, title, isChecked, checkBoxViewId));
  }
  /**
   * Execute {@link #getCheckbox(int, String, Boolean, int)} puis l'ajoute via
   * {@link #addCheckboxItem(EICheckboxFormItem)}
   */
  public EICheckboxFormItem addCheckbox(int layoutId, String title, Boolean isChecked){
    // Uses input_CB as the checkbox id; the other overload lets the layout use a different id.
    return addCheckboxItem(getCheckbox(layoutId, title, isChecked,R.id.input_CB));
  }

  private EICheckboxFormItem getCheckbox(int layoutId, String title, Boolean isChecked, int checkboxId) {
      View vg = getViewRoot(layoutId);
      CheckBox cb = (CheckBox)vg.findViewById(checkboxId);
      cb.setText(title);
      // isChecked is unboxed here, so a null Boolean throws.
      cb.setChecked(isChecked);
      EICheckboxFormItem checkboxItem = new EICheckboxFormItem(cb, vg);
      return checkboxItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EICheckboxFormItem addCheckboxItem(EICheckboxFormItem checkboxFormItem){
    addEiFormItem(checkboxFormItem);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return checkboxFormItem;
  }
  public EISeekBarFormItem addSeekBar(int layoutId,
                              String title,
                              int max,
                              int min,
                              int step){
    // No unit, so unit_TV keeps its layout state.
    return addSeekBar(layoutId, title, max, min, step, null);
  }
  public EISeekBarFormItem addSeekBar(int layoutId,
                                       String title,
                                       int max,
                                       int min,
                                       int step,
                                       String unit){
    return addSeekBarItem(getSeekBar(layoutId, title, max, min, step, unit));
  }

  /**
   * Crée un seekbar avec son titre, sa valeur et son unité éventuelle
   */
  public EISeekBarFormItem getSeekBar(int layoutId,
                                       String title,
                                       int max,
                                       int min,
                                       int step, String unit) {
    View vg = getViewRootAndSetTitle(layoutId, title);
    SeekBar sb = (SeekBar) vg.findViewById(R.id.seekbar);
    // label title
    TextView titleTV = (TextView) vg.findViewById(R.id.title_TV);
    TextView valueTV = (TextView) vg.findViewById(R.id.value_TV);
    TextView unitTV = (TextView) vg.findViewById(R.id.unit_TV);
    // Unlike the text inputs, unit_TV may be absent here; a null or empty unit leaves it
    // untouched.
    if(unitTV != null)
        if(!TextUtils.isEmpty(unit)){
            unitTV.setVisibility(View.VISIBLE);
            unitTV.setText(unit);
        }
    // seekbar
    EISeekBarFormItem eisbItem = new EISeekBarFormItem(sb, titleTV, valueTV, vg,
                                                       max, min, step);
    return eisbItem;
  }

  /**
   * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
   */
  public EISeekBarFormItem addSeekBarItem(EISeekBarFormItem seekBarItem){

    addEiFormItem(seekBarItem);
    if (emptyViewHolder != null)
      emptyViewHolder.removeAllViews();
    return seekBarItem;
  }

  /**
   * Execute {@link #getSpinner(int, String, BaseAdapter, EISpinnerFormItem.OnItemSelectedListener)}
   * puis l'ajoute via {@link #addSpinnerItem(EISpinnerFormItem)}
   */
public <T> EISpinnerFormItem<T> addSpinner(int layoutId,
                              int spinnerLayoutId,
                              String title,
                              List<T> values,
                              EISpinnerFormItem.OnItemSelectedListener<T> listener){

  // Each value is shown through spinnerLayoutId by the ArrayAdapter, then the BaseAdapter overload
  // builds the row.
  ArrayAdapter<T> adapter = new ArrayAdapter<T>(getActivity(),spinnerLayoutId, values );
  return addSpinnerItem(getSpinner(layoutId, title, adapter, listener ));

  }
/**
 * Execute {@link #getSpinner(int, String, BaseAdapter, EISpinnerFormItem.OnItemSelectedListener)}
 * puis l'ajoute via {@link #addSpinnerItem(EISpinnerFormItem)}
 */
public <T> EISpinnerFormItem<T> addSpinner(int layoutId,
                              String title,
                              BaseAdapter adapter,
                              EISpinnerFormItem.OnItemSelectedListener<T> listener){

  return addSpinnerItem(getSpinner(layoutId, title, adapter, listener));

}


/**
 * Crée un {@link ArrayAdapter} à partir des valeurs puis execute
 * {@link #getSpinner(int, String, BaseAdapter, EISpinnerFormItem.OnItemSelectedListener)}
 *
 * @param layoutId
 * @param spinnerLayoutId
 * @param title
 * @param values
 * @param listener
 * @return l'EISpinnerFormItem
 */
public <T> EISpinnerFormItem<T> getSpinner(int layoutId,
                                         int spinnerLayoutId,
                                         String title,
                                         List<T> values,
                                         EISpinnerFormItem.OnItemSelectedListener<T> listener){
  // Same adapter construction as addSpinner, but the row is only placed and not registered in
  // eiForm.
  ArrayAdapter<T> adapterS1 = new ArrayAdapter<T>(getActivity(),spinnerLayoutId, values );

  return getSpinner(layoutId,title,adapterS1,listener );

}

/**
 * Crée le spinner avec son adapter ; le titre est masqué s'il est null
 */
public <T> EISpinnerFormItem<T> getSpinner(int layoutId,
                                         String title,
                                         BaseAdapter adapter,
                                         EISpinnerFormItem.OnItemSelectedListener<T> listener){
  View vg = getViewRoot(layoutId);
  Spinner sp = (Spinner) vg.findViewById(R.id.input_SP);
  TextView tv = (TextView) vg.findViewById(R.id.input_TV);
  // The layout must contain input_TV; a null title hides it with GONE, so it takes no space.
  if (title != null)
    tv.setText(title);
  else
    tv.setVisibility(View.GONE);
  sp.setAdapter(adapter);
  EISpinnerFormItem<T> spinnerItem = new EISpinnerFormItem<>(sp, tv, vg);
  // The listener is attached only if given; the false flag's effect is defined by
  // EISpinnerFormItem.
  if (listener != null)
    spinnerItem.setOnItemSelectedListener(listener, false);
  return spinnerItem;
}

/**
 * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
 */
public <T> EISpinnerFormItem<T> addSpinnerItem(EISpinnerFormItem<T> spinnerItem){
  addEiFormItem(spinnerItem);
  if (emptyViewHolder != null)
    emptyViewHolder.removeAllViews();
  return spinnerItem;
}

public EIDateChooserFormItem addDateChooser(int layoutId,
                                            int chooserDialogId,
                                            String title,
                                            String validateLabel,
                                            String cancelLabel,
                                            Date defaultDate){
  return addDateChooserItem(getDateChooser(layoutId, chooserDialogId, title, validateLabel, cancelLabel, defaultDate));
}

/**
 * Comme {@link #addDateChooser(int, int, String, String, String, Date)} avec la date du jour
 */
public EIDateChooserFormItem addDateChooser(int layoutId,
                                            int chooserDialogId,
                                            String title,
                                            String validateLabel,
                                            String cancelLabel){
  // The default date is taken when this method is called, not when the dialog opens.
  return addDateChooserItem(getDateChooser(layoutId, chooserDialogId, title, validateLabel, cancelLabel,
                                           new Date(Calendar.getInstance().getTimeInMillis())));
}

/**
 * Sélecteur jour / mois / année ; date du jour si defaultDate est null
 */
public EIDateChooserFormItem getDateChooser(int layoutId,
                                            int chooserDialogId,
                                            String title,
                                            String validateLabel,
                                            String cancelLabel,
                                            Date defaultDate){
  // A null defaultDate becomes today, and the picker shows day, month and year.
  return getDateChooser(layoutId, chooserDialogId, title, validateLabel, cancelLabel,
                        defaultDate == null ? new Date(Calendar.getInstance().getTimeInMillis()) : defaultDate,
                        EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
}

public EIDateChooserFormItem addDateChooser(int layoutId,
                                            int chooserDialogId,
                                            String title,
                                            String validateLabel,
                                            String cancelLabel,
                                            Date defaultDate,
                                            EIDatePickerDialog.EIDatePickerFields fields){
  // This overload passes defaultDate through unchanged, so null is not replaced by today here.
  return addDateChooserItem(getDateChooser(layoutId, chooserDialogId, title, validateLabel, cancelLabel,
                                           defaultDate, fields));
}

@SuppressLint("SimpleDateFormat")
public EIDateChooserFormItem getDateChooser(int layoutId,
                                            int chooserDialogId,
                                            String title,
                                            String validateLabel,
                                            String cancelLabel,
                                            Date defaultDate,
                                            EIDatePickerDialog.EIDatePickerFields fields){
  // Uses date_title_TV and date_TV as the title and value ids.
  return getDateChooser(layoutId, chooserDialogId, title, validateLabel, cancelLabel, defaultDate,
                        R.id.date_title_TV, R.id.date_TV, fields);
}

@SuppressLint("SimpleDateFormat")
public EIDateChooserFormItem getDateChooser(int layoutId,
                                            int chooserDialogId,
                                            String title,
                                            String validateLabel,
                                            String cancelLabel,
                                            Date defaultDate,
                                            int titleId,
                                            int valueId,
                                            EIDatePickerDialog.EIDatePickerFields fields){
  View vg = getViewRoot(layoutId);
  TextView titleTV = (TextView) vg.findViewById(titleId);
  titleTV.setText(title);
  // Set after setText, so a null title hides the label entirely.
  titleTV.setVisibility(title == null ? View.GONE : View.VISIBLE);
  TextView dateTV = (TextView) vg.findViewById(valueId);
  EIDateChooserFormItem dateItem = new EIDateChooserFormItem(dateTV, titleTV, vg);
  // Clickable and focusable so the date text can open the picker.
  dateItem.setClickable(true);
  dateItem.getWidget().setFocusable(true);
  // The display pattern follows the chosen fields, and is set before the date so the first value
  // is formatted with it.
  dateItem.setDatePatern(fields.getPattern());
  dateItem.setDate(defaultDate);
  // This fragment is passed as the dialog's owner, with chooserDialogId identifying the dialog and
  // the labels used for its buttons.
  dateItem.setDatePickerDialog(this, validateLabel, cancelLabel, chooserDialogId, fields);
  return dateItem;
}

/**
 * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
 */
public EIDateChooserFormItem addDateChooserItem(EIDateChooserFormItem dateItem){
  addEiFormItem(dateItem);
  if (emptyViewHolder != null)
    emptyViewHolder.removeAllViews();
  return dateItem;
}

public <T> EIRadioGroupFormItem<T> addRadioGroup(int layoutId,
                                                 String title,
                                                 ArrayAdapter<T> adapter,
                                                 EIRadioGroupFormItem.OnItemSelectedListener<T> listener){
  return addRadioGroupItem(getRadioGroup(layoutId, title, adapter, listener));
}

public <T> EIRadioGroupFormItem<T> getRadioGroup(int layoutId,
                                                 String title,
                                                 ArrayAdapter<T> adapter,
                                                 EIRadioGroupFormItem.OnItemSelectedListener<T> listener){
  View vg = getViewRoot(layoutId);
  EIRadioGroup rg = (EIRadioGroup) vg.findViewById(R.id.input_RG);
  TextView tv = (TextView) vg.findViewById(R.id.input_TV);
  // Unlike the spinner, input_TV is optional here; when it is absent the title is ignored.
  if (title != null && tv != null)
    tv.setText(title);
  else if (title == null && tv != null)
    tv.setVisibility(View.GONE);
  // The adapter decides the radio options; the layout must contain an EIRadioGroup with id
  // input_RG.
  rg.setAdapter(adapter);
  EIRadioGroupFormItem<T> radioGroupItem = new EIRadioGroupFormItem<>(rg, tv, vg);
  if (listener != null)
    radioGroupItem.setOnItemSelectedListener(listener);
  return radioGroupItem;
}

/**
 * Execute {@link #addEiFormItem(EIGenericFormItem)} mais vide la vue du emptyView
 */
public <T> EIRadioGroupFormItem<T> addRadioGroupItem(EIRadioGroupFormItem<T> radioGroupItem){
  addEiFormItem(radioGroupItem);
  if (emptyViewHolder != null)
    emptyViewHolder.removeAllViews();
  return radioGroupItem;
}

/**
 * Inflate layoutId et l'ajoute au {@link #formHolder}
 * @param layoutId
 * @return la vue racine du nouveau layout
 */
protected View getViewRoot(int layoutId) {

  // Inflated against formHolder so its layout params apply, then appended, so rows appear in call
  // order and a get* helper already shows its row even if the item is never registered.
  View v = getActivity().getLayoutInflater().inflate(layoutId,
                                                         formHolder, false);

  formHolder.addView(v);
  return v;
}

protected View getViewRootAndSetTitle(int layoutId, String title) {
  View v = getViewRoot(layoutId);
  // title_TV is optional for these rows, and a null title becomes empty text.
  TextView titleTV= (TextView) v.findViewById(R.id.title_TV);
  if ( titleTV != null )
    titleTV.setText( title == null ? "" : title);
  return v;
}

private ViewGroup getHeaderViewGroup(int layoutId) {

  // Same as getViewRoot but into formHeaderHolder; the header layout root must be a ViewGroup.
  View v = getActivity().getLayoutInflater().inflate(layoutId,
                                                         formHeaderHolder, false);
  formHeaderHolder.addView(v);
  return (ViewGroup) v;
}

private ViewGroup getHeaderViewGroupAndSetTitle(int layoutId, String title) {
  ViewGroup v = getHeaderViewGroup(layoutId);
  TextView titleTV= (TextView) v.findViewById(R.id.title_TV);
  // Unlike getViewRootAndSetTitle, title_TV is required in header layouts.
  titleTV.setText( title == null ? "" : title);
  return v;
}

/**
 * Subclasses return a layout id to style each button separately; null means the shared
 * buttonLayoutId is used.
 */
public Integer getValidateButtonLayoutId () {return null;}
public Integer getModifyButtonLayoutId () {return null;}
public Integer getCancelButtonLayoutId () {return null;}

/**
 * Ajoute les boutons valider / modifier / annuler
 * @param labelButtonValid si null n'ajoute pas le bouton
 * @param labelButtonCancel idem
 * @param labelButtonModify idem
 */
public void addValidateModifyCancelButtons(int wrapperLayoutId,
                                         int buttonLayoutId,
                                         String labelButtonValid,
                                         String labelButtonCancel,
                                         String labelButtonModify) {
  // Uses button_BT as the button id inside each button layout.
  addValidateModifyCancelButtons(wrapperLayoutId,buttonLayoutId,R.id.button_BT,labelButtonValid,labelButtonCancel,labelButtonModify);
}
public void addValidateModifyCancelButtons(int wrapperLayoutId,
                                         int buttonLayoutId,
                                         int buttonViewId,
                                         String labelButtonValid,
                                         String labelButtonCancel,
                                         String labelButtonModify){
  Button bValidate = null;
  Button bModify   = null;
  Button bCancel   = null;

  // The style decides the order: with validate on the left the row is Validate, Modify, Cancel;
  // otherwise Cancel, Modify, Validate, with any null label's slot skipped.
  boolean validateButtonLeft = EIStyle.getInstance(getActivity()).isValidateButtonOnLeft();

  // Passing buttonHolder as parent attaches the wrapper right away; the buttons then go into the
  // first buttonholder_VG found under buttonHolder.
  getActivity().getLayoutInflater().inflate(wrapperLayoutId, buttonHolder);
  ViewGroup buttonHolderVG = (ViewGroup) buttonHolder.findViewById(R.id.buttonholder_VG);

    Integer idValidateButton = getValidateButtonLayoutId();
    Integer idModifyButton = getModifyButtonLayoutId();
    Integer idCancelButton = getCancelButtonLayoutId();
  // First slot: Validate when it goes on the left, otherwise Cancel.
  if (validateButtonLeft && labelButtonValid != null){
      View v = getActivity().getLayoutInflater().inflate(
          idValidateButton!= null ?idValidateButton:buttonLayoutId, buttonHolderVG,false);
      bValidate = (Button) v.findViewById(buttonViewId);
      bValidate.setText(labelButtonValid);
      bValidate.setTag(EIButtonType.VALIDATE);
      // Remembered so the keyboard send action can click it.
      validateButton = bValidate;
      buttonHolderVG.addView(v);
  }
  else if (!validateButtonLeft && labelButtonCancel != null) {
      View v = getActivity().getLayoutInflater().inflate(
          idCancelButton != null ? idCancelButton :buttonLayoutId, buttonHolderVG,false);
      bCancel = (Button) v.findViewById(buttonViewId);
      bCancel.setText(labelButtonCancel);
      bCancel.setTag(EIButtonType.CANCEL);
      buttonHolderVG.addView(v);
  }

  // Modify always sits in the middle slot when its label is given.
  if (labelButtonModify != null){
      View v = getActivity().getLayoutInflater().inflate(
          idModifyButton != null ? idModifyButton :buttonLayoutId, buttonHolderVG,false);
      bModify = (Button) v.findViewById(buttonViewId);
      bModify.setText(labelButtonModify);
      bModify.setTag(EIButtonType.MODIFY);
      buttonHolderVG.addView(v);
  }
  // Last slot: Cancel when Validate is on the left, otherwise Validate.
  if (validateButtonLeft && labelButtonCancel != null) {
      View v = getActivity().getLayoutInflater().inflate(
          idCancelButton != null ? idCancelButton :buttonLayoutId, buttonHolderVG,false);
      bCancel = (Button) v.findViewById(buttonViewId);
      bCancel.setText(labelButtonCancel);
      bCancel.setTag(EIButtonType.CANCEL);
      buttonHolderVG.addView(v);
  }
  else if (!validateButtonLeft && labelButtonValid != null) {
      View v = getActivity().getLayoutInflater().inflate(
          idValidateButton != null ? idValidateButton :buttonLayoutId, buttonHolderVG,false);
      bValidate = (Button) v.findViewById(buttonViewId);
      bValidate.setText(labelButtonValid);
      bValidate.setTag(EIButtonType.VALIDATE);
      validateButton = bValidate;
      buttonHolderVG.addView(v);
  }

  // Listeners are set after all buttons exist, and onClick routes them by their EIButtonType tag.
  if (bValidate != null)
    bValidate.setOnClickListener(this);
  if (bModify != null)
    bModify.setOnClickListener(this);
  if (bCancel != null)
    bCancel.setOnClickListener(this);

  // Wiring needs a Validate button and a single-line last input; for example, a form ending in a
  // multiline comment box gets no keyboard action.
  if ( validateButton != null && lastTextInput != null && !lastTextInput.isMultiline())
    {
        lastTextInput.getWidget().setImeOptions(imeActionForLastInput);
        // Any action other than IME_ACTION_SEND is only set as an option, with no label or
        // listener.
        if (imeActionForLastInput == EditorInfo.IME_ACTION_SEND)
        {
            // The keyboard's action key shows the Validate button's text.
            lastTextInput.getWidget().setImeActionLabel(validateButton.getText(), EditorInfo.IME_ACTION_SEND);
            lastTextInput.getWidget().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // Clicking the button goes through onClick and the VALIDATE branch, so the
                        // keyboard send validates exactly like a tap.
                        EIFormFragmentTemplate.this.validateButton.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

    }
}

private void restoreOldForm() {
    try {
        // Nothing was parked, for example on the first resume or after a restore already ran.
        if (savedEiForm == null) {
            return;
        }
        int i = 0;
        // Items are matched by position and a value is copied only when both classes are the same;
        // old [text, checkbox] against new [text, spinner] restores index 0 only.
        for (EIGenericFormItem item : savedEiForm.getItems())
        {
            // If the new form has fewer items, this throws; the catch logs it and the remaining
            // old items are not restored.
            EIGenericFormItem newItem = eiForm.getItems().get(i);
            if (item.getClass().equals(newItem.getClass()))
            {
                newItem.setValueFrom(item);
                Log.v("restoring " + item + " " + (item instanceof EIPasswordFormItem ? "***" : item.getRawRestoreValue()));
            }
            i++;
        }
    } catch (Exception e) {
        Log.e(e);
    }
    finally {
        // Cleared even after an exception, so each parked form is applied at most once.
        savedEiForm = null;
    }
}


/**
 * Keyboard action given to the last text input; read only inside addValidateModifyCancelButtons.
 */
private int imeActionForLastInput = EditorInfo.IME_ACTION_SEND;

/**
 * Must be called before addValidateModifyCancelButtons to have any effect on the current buttons.
 */
public void setImeOptionForLastInput(int value){
    imeActionForLastInput = value;
}

public void validateForm() {

  // isValid fills this list with the form's errors, which are passed on when validation fails.
  ArrayList<EIFormError> errors = new ArrayList<>();

  if ( eiForm.isValid(errors) ){
    formWasValidated();
  } else {
    formValidationFailed(errors);
  }
}



/**
 * Impl default methods
 */
@Override
public void onClick(View v) {
  // Only Buttons with a non-null tag are dispatched; other views and untagged buttons are ignored.
  Object tag = v.getTag();

  if ( v instanceof Button && tag != null){
    handleClickOnButtons((Button) v, tag);
  }
}

private void handleClickOnButtons(Button bClicked, Object tag){

  // Tags that are not an EIButtonType are ignored.
  if( tag instanceof EIButtonType ) {

    EIButtonType buttonType = (EIButtonType) tag;

    // VALIDATE is handled here, so buttonClicked never receives it; MODIFY, CANCEL and any other
    // type go to the subclass.
    switch (buttonType) {
      case VALIDATE:
        validateForm();
        break;

      default:
        buttonClicked(bClicked, buttonType);
        break;
    }
  }

}

/**
 * Receives every tagged non-validate click, with the button itself.
 */
public abstract void buttonClicked(Button bClicked, EIButtonType buttonType);

/**
 * Called with the errors that eiForm.isValid reported.
 */
public abstract void formValidationFailed(ArrayList<EIFormError> errors);

/**
 * Called only when eiForm.isValid returns true.
 */
public abstract void formWasValidated();

/**
 * Request code of the last item-initiated launch; -1 until one happens.
 */
private int currentFormItemRequestCode = -1;
/**
 * Only one requesting item is tracked, so a second request replaces the first before its result
 * arrives.
 */
private EIRequestActivityForResultInterface activityForResultRequestingItem;

public void requestStartActivityForResult (Intent intent, int requestCode, EIRequestActivityForResultInterface thisItem) {
  // Both fields are set before launching, so the result can be matched against this code.
  currentFormItemRequestCode = requestCode;
  activityForResultRequestingItem = thisItem;
  startActivityForResult(intent,requestCode);
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
  // Results with other request codes are left to the superclass and subclasses; the tracked item
  // is not cleared after delivery.
  super.onActivityResult(requestCode, resultCode, data);

  // on transmet le résultat au dernier item ayant demandé une activité
  if(activityForResultRequestingItem != null && requestCode == currentFormItemRequestCode) {
    // The item that made the latest request gets the raw result and handles the returned Intent
    // itself.
    activityForResultRequestingItem.onActivityResult(requestCode, resultCode, data);
  }

}

}

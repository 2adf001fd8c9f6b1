/*
 * Dialog that shows a list of RecyclerItem entries in a RecyclerView with an optional title and
 * message. The adapter gets this dialog as its EIRecyclerAdapterListener, and both cell creation
 * and item clicks are forwarded to the dialog's EIListDialogListener. After a click is reported,
 * the dialog closes itself.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class EIListDialog extends EIDialog implements EIRecyclerAdapterListener
{
    /**
     * The items live only in this field; the inherited restoreInstanceState brings back none of
     * them.
     */
    private ArrayList<RecyclerItem> listItems;

    public ArrayList<RecyclerItem> getListItems() {
        return listItems;
    }

    public void setListItems(ArrayList<RecyclerItem> listItems) {
        this.listItems = listItems;
    }

    public static EIListDialog newInstance(String title, String message, ArrayList<RecyclerItem> listItems, int listLayout, EIListDialogListener listDialogListener)
    {
        EIListDialog frag = new EIListDialog();
        frag.setTitle(title);
        frag.setMessage(message);
        frag.setLayoutId(listLayout);
        frag.setDialogListener(listDialogListener);
        frag.setListItems(listItems);

        return frag;
    }

    /**
     * Subclasses with a different layout override this to name their own RecyclerView id.
     */
    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);

        // When a title or message is given, the layout must contain the matching TextView, since
        // the lookup result is not null-checked.
        if (title != null) {
            ((TextView) layout.findViewById(R.id.title)).setText(title);
        }

        if (message != null) {
            ((TextView) layout.findViewById(R.id.message)).setText(message);
        }

        RecyclerView listView = (RecyclerView) layout.findViewById(getRecyclerViewId());
        // The layout manager uses the application's resources context rather than the dialog's own
        // context.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(EIApplication.getResourcesContext());
        listView.setLayoutManager(layoutManager);

        EIRecyclerViewAdapter adapter = new EIRecyclerViewAdapter(this);
        listView.setAdapter(adapter);
        adapter.replaceItems(getListItems(), true);

        addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

        return layout;
    }

    private EIListDialogListener getListDialogListener()
    {
        // The dialog listener must be an EIListDialogListener; getCellView and item clicks both go
        // through this cast, so a null or different listener fails there.
        return (EIListDialogListener) getDialogListener();
    }

    public EIRecyclerCellView getCellView(int viewType)
    {
        return getListDialogListener().getCellView(viewType);
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType)
    {
        // Called by the adapter for each view type and answered by the dialog listener.
        return getCellView(viewType);
    }

    @Override
    public void onItemClickInternal(Object reference, EIRecyclerViewHolder holder, RecyclerItem item)
    {
        getListDialogListener().onItemClick(reference, holder, item, this);
        // Closing with dismissAllowingStateLoss lets the dialog close after a click even when the
        // host has already saved its state.
        dismissAllowingStateLoss();
    }
}

package com.ei.detail;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ei.R;
import com.ei.utils.AnimationUtils;

/**
 * A Detail Element View with collapsible settings.
 */
public class EICollapsibleDetailElement extends EIDetailElement {

	/** The state of the view. By default it is not expanded. */
	private boolean expanded = false;

	/** The height of the collapsible view when it is visible. */
	private Integer originalHeight = 0;

	/** The rotation indicator. May be null. This option must also be handled in the view layout/visibility etc.*/
	private View rotationIndicator;

	/** The holdergroup. Controls the wrapping of the contentsinside the collapsible. */
	private View holderGroup;

	/**
	 * Create the Collapsible Detail Element without description and value.
	 *
	 * @param layoutId The layout Id.
	 * @param expanded The default expanded/collapsible state.
	 */
	public EICollapsibleDetailElement(int layoutId, boolean expanded) {
		this(null, null, layoutId, expanded);
	}

	/**
	 * Create the Collapsible Detail Element. The layout must contain a holder view
	 * which wraps the collapsible contents.
	 *
	 * @param description The description for the property.
	 * @param value       The value for the property.
	 * @param layoutId    The layout Id.
	 * @param expanded    The default expanded/collapsible state.
	 */
	public EICollapsibleDetailElement(String description, String value, int layoutId, boolean expanded) {
		super(description, value, layoutId);
		this.expanded = expanded;
	}

	/**
	 * Gets the Id of the rotationindicator view which rotates 180 degrees with hide to have an extra visual indicator.
	 * The 'R.java' integer Id.
	 */
	@Nullable protected Integer getRotationIndicatorViewId() {
		return null;
	}


	@Override public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder) {
		View inflatedView = super.inflateAndFillView(inflater, holder);
		// The layout must contain holder_VG; otherwise the listener registration below throws
		// NullPointerException.
		holderGroup = inflatedView.findViewById(R.id.holder_VG);

		if (getRotationIndicatorViewId() != null) {
			rotationIndicator = inflatedView.findViewById(getRotationIndicatorViewId());
			// An id returned by a subclass must exist in the layout, or setVisibility throws.
			rotationIndicator.setVisibility(View.VISIBLE);
		}

		// The height is read only after the first layout pass, because it is still 0 before
		// measuring. The listener removes itself, so the initial state is applied once.
		holderGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				originalHeight = holderGroup.getMeasuredHeight();
				// The saved expanded state is applied instantly, without animation.
				toggle(expanded, true);
				holderGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				toggle();
			}
		});

		return inflatedView;
	}

	public void toggle() {
		toggle(!expanded, false);
	}

	/**
	 * Sets the expanded state, rotating the indicator and resizing the holder.
	 * On first inflation the change is applied without animation.
	 */
	private void toggle(boolean expanded, boolean firstInflation) {
		this.expanded = expanded;

		if (firstInflation) {
			if (rotationIndicator != null) {
				// Duration 0 jumps to the end rotation: 180 when expanded, 0 when collapsed.
				ObjectAnimator.ofFloat(rotationIndicator, "rotation", expanded ? 0 : 180, expanded ? 180 : 0).setDuration(0).start();
			}
			animateScales(expanded, true);
		}
		else {

			if (rotationIndicator != null) {
				ObjectAnimator.ofFloat(rotationIndicator, "rotation", expanded ? 0 : 180, expanded ? 180 : 0).start();
			}
			animateScales(expanded, false);

		}
	}

	private void animateScales(boolean expanded, boolean firstInflation) {
		// Expanding restores the height measured at first layout; content that later grows is not
		// remeasured.
		AnimationUtils.animateViewHeight(holderGroup, expanded ? originalHeight : 0, firstInflation ? 0 : AnimationUtils.SHORT_DURATION, null);

	}
}

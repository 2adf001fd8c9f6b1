/*
 * Hooks a template supplies to SpidFragmentCommon: the divider rule for each section's last item,
 * and a callback for each added detail element.
 */
package com.ei.spidengine.controls.templates.common;

import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.page.item.SpidItem;

public interface SpidFragmentCommonInterface {
    boolean drawDividerForLastItemInSection();
    void onDetailElementAdded(SpidItem spidItem, EIDetailElement eiDetailElement);
}

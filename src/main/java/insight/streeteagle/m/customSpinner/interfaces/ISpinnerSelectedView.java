/*
 * Lets a spinner get its adapter's closed-state and no-selection views.
 */
package insight.streeteagle.m.customSpinner.interfaces;

import android.view.View;

public interface ISpinnerSelectedView {
    View getNoSelectionView();
    View getSelectedView(int position);
}

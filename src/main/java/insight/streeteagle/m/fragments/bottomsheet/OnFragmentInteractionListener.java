/*
 * Callbacks that a host activity must implement for the bottom-sheet fragments;
 * BottomSheetFragment calls only the hide/show method, passing true on tab selection and false on
 * close.
 */
package insight.streeteagle.m.fragments.bottomsheet;

public interface OnFragmentInteractionListener {

    public void fragmentInteractionHideShowListener(boolean hideMe);

    public void fragmentInteractionStartPage(int id);

    public void  fragmentInteractionFindNearest();

    public void fragmentInteractionListenerMaintenance();

    public void fragmentInteractionListenerAlert();

    public void fragmentInteractionListenerHistory(boolean isVisible);
}

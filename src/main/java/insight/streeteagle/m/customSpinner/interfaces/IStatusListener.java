/*
 * Callbacks for when a spinner's dropdown opens or closes.
 */
package insight.streeteagle.m.customSpinner.interfaces;

public interface IStatusListener {
    
   
    public void spinnerIsOpening();

 
    public void spinnerIsClosing();
}

/*
 * Listener with a pre-load hook plus success and error-message outcomes.
 */
package br.com.jc.android.amigosecreto.models.grupo;

public interface GroupCallback {
    void onPreLoad();
    void onSucess();
    void onError(String mError);
}

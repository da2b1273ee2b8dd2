/*
 * Callback that receives how many app entries the list holds after a fetch.
 */
package ait.com.suggest;

public interface OnGetAppListener {
	void onGetAppInfoDone(int size);
}

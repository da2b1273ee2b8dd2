/*
 * Shows a cancellable spinner dialog. It catches and ignores exceptions from showing and
 * dismissing, so callers need not check the window's state first.
 */
package steam.phatau;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		ProgressBar prg = new ProgressBar(context);
		// 60 by 60 is in pixels, since ViewGroup.LayoutParams takes raw sizes.
		addContentView(prg, new ViewGroup.LayoutParams(60, 60));
		// The back button cancels; touches outside do not.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	public static LoadingDialog createAndShow(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		try {
			dialog.show();
		} catch (Exception e) {

		}
		return dialog;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {

		}
	}

}

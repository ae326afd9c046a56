/*
 * Dialog tagged with a DialogType that keeps the DataManager singleton's dialog registry in step
 * with its lifecycle: showing or attaching to a window adds it, and dismissing or detaching
 * removes it.
 */
package com.norlazo.clientLibrary.Managers;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class CarmelDialog extends Dialog {
    public enum DialogType {
        popUp, Loader, ErrorBanner
    }

    Context mCtx;

    public DialogType dialogType;

    public CarmelDialog(@NonNull Context context, DialogType _dialogType) {
        super(context);

        mCtx = context;
        dialogType = _dialogType;
    }

    public CarmelDialog(@NonNull Context context, int themeResId, DialogType _dialogType) {
        super(context, themeResId);

        mCtx = context;
        dialogType = _dialogType;
    }


    @Override
    public void onAttachedToWindow() {
        // Both show and window attachment register the dialog, so one display can reach addDialog
        // twice, each time before the superclass runs.
        DataManager.getInstance().addDialog(this);
        // Exceptions from the superclass are printed and swallowed, so the registry update stands
        // even when this call fails.
        try{
            super.onAttachedToWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        DataManager.getInstance().addDialog(this);
        try{
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removal likewise has two paths, dismiss and detachment, mirroring the two add paths.
        DataManager.getInstance().removeDialog(this);
        try{
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        DataManager.getInstance().removeDialog(this);
        try{
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

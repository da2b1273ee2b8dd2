/*
 * Builds a settings dialog whose two checkboxes and language spinner start from the global
 * settings object, and writes each change back as soon as it happens. The constructor calls load,
 * which inflates the layout, sets each control to its stored value and attaches listeners. Both
 * checkboxes share onCheckedChanged, which tells them apart by view id. Turning push on or off
 * also registers or unregisters with C2DMessaging. The Done button only dismisses the dialog,
 * because every setting has already been saved.
 */
package com.valvorix.webbasedapp;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.valvorix.webbasedapp.dal.BOFactory;
import com.valvorix.webbasedapp.dal.IGlobalSettingsBO;
import com.valvorix.webbasedapp.data.LanguageData;
import com.google.android.c2dm.C2DMessaging;

import java.util.ArrayList;

/**
 * Implements the checkbox listener itself, so one callback serves both checkboxes.
 */
public class SettingsDialog extends Dialog implements CompoundButton.OnCheckedChangeListener
{
    private CheckBox chkDebug;
    private Spinner  spnLang;

    private Context  mContext;
    private CheckBox chkPush;

    public SettingsDialog(Context context)
    {
        super(context);
        mContext = context;
        load();
    }

    private void load()
    {
        final IGlobalSettingsBO bo = BOFactory.getBO(mContext, IGlobalSettingsBO.class);

        LayoutInflater flater = LayoutInflater.from(mContext);
        View content = flater.inflate(R.layout.base_settings_dialog, null);

        chkDebug = (CheckBox) content.findViewById(R.id.chkDebugMode);
        chkDebug.setChecked(bo.isDebugModeEnabled());
        // The stored state is set before the listener is attached, so seeding the box does not
        // call onCheckedChanged or re-register push.
        chkDebug.setOnCheckedChangeListener(this);

        chkPush = (CheckBox) content.findViewById(R.id.chkEnablePushNotification);
        chkPush.setChecked(bo.isC2DMMessagingAllowed());
        chkPush.setOnCheckedChangeListener(this);

        spnLang = (Spinner) content.findViewById(R.id.spnLanguage);

        ArrayList<LanguageData> langs = bo.getSupportedLanguages();
        final ArrayAdapter<LanguageData> adapter = new ArrayAdapter<LanguageData>(mContext, android.R.layout.simple_spinner_dropdown_item, langs);

        spnLang.setAdapter(adapter);
        // Stays 0 when no language id matches the stored one, so the first entry in the list is
        // shown.
        int selectedIndex = 0;

        String currentLang = bo.getSelectedLanguageId();
        for (int i = 0; i < langs.size(); i++)
        {
            LanguageData lang = langs.get(i);
            if (lang.getId().equals(currentLang))
            {
                selectedIndex = i;
                break;
            }
        }

        spnLang.setSelection(selectedIndex, true);
        spnLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adap, View v, int pos, long id)
            {
                // Maps the spinner position back to its LanguageData and stores it on every
                // selection, with no confirmation step.
                LanguageData lang = adapter.getItem(pos);
                bo.setLanguage(lang);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        Button btnDone = (Button) content.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });

        // setPadding takes pixels: 10 on the left and right, none on the top and bottom.
        content.setPadding(10, 0, 10, 0);

        this.setTitle(R.string.base_omnu_settings);
        setContentView(content);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int viewId = buttonView.getId();
        // Looks the settings object up again on each change instead of keeping the one from load.
        IGlobalSettingsBO bo = BOFactory.getBO(mContext, IGlobalSettingsBO.class);

        if (viewId == R.id.chkEnablePushNotification)
        {
            // The flag is stored before registering, whichever way the box was toggled.
            bo.setC2DMMessagingAllowed(isChecked);
            if (isChecked)
            {
                // Registration uses the sender value kept in settings.
                String senderId = bo.getC2DMEmailOfSender();
                C2DMessaging.register(mContext, senderId);
            }
            else
            {
                C2DMessaging.unregister(mContext);
            }
        }
        else if (viewId == R.id.chkDebugMode)
        {
            bo.setDebugModeEnabled(isChecked);
        }
    }
}

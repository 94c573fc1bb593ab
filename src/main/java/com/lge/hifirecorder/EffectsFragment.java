/*
 * Preference screen with one reverb switch, bound to the boolean "reverb_preference" setting kept
 * by VRSettingsUtils. onCreate loads the XML and sets the switch from the stored value, and each
 * toggle is written back through onPreferenceChange. The context used for both comes from
 * onAttach, which the fragment lifecycle runs before onCreate.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.hifirecorder.utils.VRSettingsUtils;

public class EffectsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    private Context mContext = null;
    private SwitchPreference mEverbEffectPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.effect_preferences);
        setReverbEffect();
    }

    private void setReverbEffect() {
        // The cast and the listener call assume the XML defines a SwitchPreference with this key.
        // A missing key leaves null here, and the next line throws NullPointerException.
        mEverbEffectPreference = (SwitchPreference) findPreference("reverb_preference");
        mEverbEffectPreference.setOnPreferenceChangeListener(this);
        mEverbEffectPreference.setChecked(VRSettingsUtils.getPref(mContext, "reverb_preference"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (preference instanceof SwitchPreference) {
            if ("reverb_preference".equals(key)) {
                VRSettingsUtils.setPref(mContext, "reverb_preference",
                        (Boolean) newValue);
                // Returning true lets the switch take the new value; any other preference gets
                // false, which rejects the change.
                return true;
            }
        }
        return false;
    }
}

/*
 * Contract for a list fragment: its elements object, delete-mode setup by action code, element
 * initialization and cursor loader setup.
 */
package com.lge.hifirecorder;

public interface IVRListFragment {

    VRListFragmentElements getElements();
    void initDeleteMode(int action);
    void initElements();

    /**
     * Set cursor loader
     */
    void setCursorLoder();
}

package com.solrevia.batterytemperature.ui;

import androidx.fragment.app.Fragment;

/**
 * Empty Fragment subclass; subclasses get plain Fragment behaviour unchanged.
 */
public class BaseFragment extends Fragment {
}

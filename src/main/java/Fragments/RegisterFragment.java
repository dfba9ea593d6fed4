package Fragments;

import android.support.v4.app.Fragment;

public class RegisterFragment extends Fragment {
}

package Fragments;

import android.support.v4.app.Fragment;

public class SetprofileFragment extends Fragment {
    public static android.graphics.Bitmap profilePic;

}

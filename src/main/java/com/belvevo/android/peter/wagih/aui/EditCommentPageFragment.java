package com.belvevo.android.peter.wagih.aui;

import android.support.v4.app.DialogFragment;

public class EditCommentPageFragment extends DialogFragment {
}

/*
 * Callback that receives the clicked view and its list position.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import android.view.View;

public interface IssueClickListener {
    void select(View view, int position);
}

/*
 * Groups selectable filter entries under a key and a display title.
 */
package com.cyrotro.ecp.fuctions.charge.model;

import java.util.List;

public class LEFilterListModel {
    public String key;
    public String title;
    public List<LEFilterDisplayModel> items;
}

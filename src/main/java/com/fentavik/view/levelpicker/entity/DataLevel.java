package com.fentavik.view.levelpicker.entity;

import java.util.ArrayList;

/**
 * The first level of picker data, as parsed from its JSON array.
 */
public class DataLevel extends ArrayList<DataFirst> {
}

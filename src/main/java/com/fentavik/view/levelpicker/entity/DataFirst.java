package com.fentavik.view.levelpicker.entity;

import java.util.ArrayList;

/**
 * One picker entry; children holds the next level's entries.
 */
public class DataFirst {

    public String name;

    public ArrayList<DataFirst> children;
}

package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * An attached file or image: its name and URL.
 */
public class QualificationProveInfo extends BaseData {

    public String name;

    public String url;
}

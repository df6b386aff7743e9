package com.ky.syntask.protocol.data.mode;

import java.io.Serializable;

/**
 * Base of every entity the server sends; entities travel in Intents and Bundles.
 */
public class BaseData implements Serializable {
}

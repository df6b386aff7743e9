package com.fentavik.myInterface;

/**
 * Implemented by the screen that hosts a collection list: deletes the collected item at position.
 */
public interface CollectDeleteCallbackInterface {
	void deleteCallback(int position);
}

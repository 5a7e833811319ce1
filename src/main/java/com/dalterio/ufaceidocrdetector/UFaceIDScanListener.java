/*
 * Callbacks the detector runs from connectDevice on the caller's thread and otherwise from its
 * worker thread.
 */
package com.dalterio.ufaceidocrdetector;

public interface UFaceIDScanListener
{
	public void deviceOpenFail();
	public void deviceOpenSuccess();

	public void saveImageError();

	// ID CARD STATE
	public void takeOutIDCard();
	public void onCardResult(UFaceIDOCRResult result);
}

package com.dalterio.ufaceidocrdetector;

public final class R {
	private R() {
	}
}

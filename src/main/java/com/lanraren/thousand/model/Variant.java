package com.lanraren.thousand.model;

/**
 * Game variants with their numeric codes.
 * 
 */
public enum Variant {
	/**
	 * Each variant carries a fixed numeric code, returned by getVariant.
	 */
	POLISH(25), RUSSIAN(26), POLISH_NO_TIME(27), RUSSIAN_NO_TIME(28);

	private int variant;

	Variant(int variant) {
		this.variant = variant;
	}

	public int getVariant() {
		return variant;
	}

}

/*
 * Converts between a user's list of 1-based numbers and ranges such as "1, 3-5" and a hexadecimal
 * bitmask where bit n-1 stands for number n. parseInput builds the mask from the text, and
 * formatToInputString reads it back, merging runs of set bits into ranges. The working mask and
 * the last range text are held in fields that each call overwrites.
 */
package uk.org.minerio.control;

import java.math.BigInteger;

public class EvedaSequenceInputParser implements ISequenceUserInputParser {
	private String _rangeString = "";
	private BigInteger _bigInteger = null;

	/**
	 * Example: "1, 3-5" becomes "1,3-5", setting bits 0, 2, 3 and 4, which gives 29, returned as
	 * "1d". Null input returns "0". Tokens that fail to parse, and 0 (which asks for bit -1 and
	 * throws ArithmeticException), are skipped without changing the mask.
	 */
	public String parseInput(String input) {
		String retStr = "0";
		if (input != null) {
			BigInteger bigInt = new BigInteger("0");
			setBigInt(bigInt);
			// remove spaces
			input = input.replace(" ", "");
			String[] values = input.split(",");
			if (values != null) {
				for (String s : values) {
					if (s.contains("-")) {
						parseRange(s);
					} else {
						try {
							Integer i = Integer.parseInt(s);
							i = i - 1; // input numbers are 1-based, bits are 0-based
							this.setBit(i);
						} catch (NumberFormatException | ArithmeticException e) {
						}
					}
				}
			}
			retStr = getBigInt().toString(16);
		}
		return retStr;
	}

	/**
	 * Example: "1d" has bits 0, 2, 3 and 4 set. Bit 0 gives "1". Bit 2 has a set neighbour, so
	 * makeRangeString returns 5 and adds "3-5", and the scan resumes at 6, giving "1, 3-5". Hex
	 * that does not parse throws NumberFormatException, which is caught, so an empty string is
	 * returned.
	 */
	public String formatToInputString(String format) {
		String retStr = "";
		try {
			BigInteger bigInt = new BigInteger(format, 16);
			setBigInt(bigInt);
			byte[] bytes = getBigInt().toByteArray();
			int bitCount = 0;
			// There is 8 bits in a byte
			if (bytes != null)
				bitCount = bytes.length * 8;
			int count = 0;
			while (count < bitCount) {

				if (getBigInt().testBit(count)) {
					if (retStr != "")
						retStr = retStr + ", ";
					if (count + 1 < bitCount && getBigInt().testBit(count + 1)) {
						count = makeRangeString(count);
						retStr = retStr + _rangeString;
					} else {
						// bits are 0-based, displayed numbers are 1-based
						retStr = retStr + (count + 1);
					}
				}
				count++;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return retStr;
	}

	private void parseRange(String range) {
		if (range != null) {
			String startRange = range.substring(0, range.indexOf("-"));
			String endRange = range.substring(range.indexOf("-") + 1);

			try {
				int start = Integer.parseInt(startRange);
				int end = Integer.parseInt(endRange);
				// input numbers are 1-based, bits are 0-based
				for (int count = start - 1; count < end; count++) {
					setBit(count);
				}
			} catch (NumberFormatException | ArithmeticException e) {
				e.printStackTrace();
			}
		}
	}

	private void setBigInt(BigInteger bi){
		_bigInteger = bi;
	}
	private BigInteger getBigInt(){
		return _bigInteger;
	}
	private void setBit(int bit){
		_bigInteger = _bigInteger.setBit(bit);
	}
	
	/**
	 * Walks upward from bit count+1 to the first clear bit. Because bit end-1 is the last set one,
	 * end is also its 1-based number. A run of exactly two set bits, such as bits 2 and 3, gives
	 * "3, 4" instead of a range. Returns end so the caller's count++ skips the clear bit.
	 */
	private int makeRangeString(int count){
		_rangeString = "";
		int start = count +1;
		int end = count + 1;
		while(getBigInt().testBit(end))
			end++;
		
		if((end - start) > 1)
			_rangeString = start + "-" + end;
		else
			_rangeString = start + ", " + end;

		return end;
	}
}

// Stand-in for LG U+'s ARM (licence check) SDK (com.lgt.arm), not the real one: told when
// LGUArmManager has an answer.
package com.lgt.arm;

public interface LGUArmListener {
	void onArmResult();
}

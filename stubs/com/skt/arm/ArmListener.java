// Stand-in for SKT's ARM (licence check) SDK (com.skt.arm), not the real one: told when
// ArmManager has an answer.
package com.skt.arm;

public interface ArmListener {
	void onArmResult();
}

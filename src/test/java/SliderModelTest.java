/*
 * Checks SliderModel's clamping, its range changes, its reset, and when it notifies its owner. The
 * tests show a new slider spanning -10 to 10 and accepting a null owner.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SliderModelTest {

	@Test
	void setValueClampsToBounds() {
		SliderModel s = new SliderModel("s", null);
		s.setValue(-20);
		assertEquals(-10, s.getValue());
		s.setValue(20);
		assertEquals(10, s.getValue());
		s.setValue(3.5);
		assertEquals(3.5, s.getValue());
	}

	@Test
	void setRangeMovesBoundsAndClampsValue() {
		SliderModel s = new SliderModel("s", null);
		s.setValue(5);
		s.setRange(0, 2);
		// Narrowing the range to 0..2 pulls the current value 5 down to the new upper bound.
		assertEquals(2, s.getValue());
		s.setValue(-1);
		assertEquals(0, s.getValue());
	}

	@Test
	void resetRestoresBoundsAndInitialValue() {
		SliderModel s = new SliderModel("s", null);
		s.initialValue = 3;
		s.setRange(0, 1);
		s.reset();
		assertEquals(-10, s.low);
		assertEquals(10, s.high);
		// reset restores the default bounds and initialValue, not the value held before the call.
		assertEquals(3, s.getValue());
	}

	@Test
	void ownerToldOnlyWhenValueChanges() {
		Object[] last = new Object[1];
		int[] calls = new int[1];
		SliderModel s = new SliderModel("s", src -> { calls[0]++; last[0] = src; return true; });
		// The owner is told once during construction, with the slider itself as the source.
		assertEquals(1, calls[0]);
		assertSame(s, last[0]);
		s.setValue(2);
		assertEquals(2, calls[0]);
		s.setValue(2);
		assertEquals(2, calls[0]);
		s.setValue(50);
		s.setValue(60);
		// 50 clamps to 10, which is a change and one call. 60 also clamps to 10, which is no
		// change and no call. That makes three calls in all.
		assertEquals(3, calls[0]);
	}
}

/*
 * Steps through items with a running accumulator measured against cumulative weights, not by
 * random draw. Each pick adds an increment and returns the first item whose bound is above the
 * total. dispose drops the one table, after which getPicker returns null.
 */
package app.match3;

import com.badlogic.gdx.utils.Disposable;

public class WeightedPicker implements Disposable {
	

	public class WeightedTable {
		private int[] items;
		private float[] cumulative;
		private float accumulator;
		/**
		 * With equal weights, probability 0.25, count 4 and start 10 give items 10 to 13 with
		 * bounds 0.25, 0.5, 0.75 and 1.0.
		 */
		public WeightedTable(float probability, int count, int start) {
			items = new int[count];
			cumulative = new float[count];
			for (int i = 0; i < count; i++) {
				items[i] = start + i;
				if (i == 0) {
					cumulative[i] = probability;
				}
				else {
					cumulative[i] = cumulative[i-1] + probability;
				}
			}
		}

		/**
		 * With that table a total of 0.3 gives 11. Past 1.0 without reset, the last item comes
		 * back and the total keeps growing; reset wraps the total instead, so 1.2 becomes 0.2 and
		 * gives 10.
		 */
		public int pick(float increment, boolean reset) {
			if (items.length <= 1) {
				return 0;
			}
			accumulator += increment;
			float max = cumulative[cumulative.length-1];
			if (!reset && accumulator > max) {
				return items[items.length-1];
			}
			// The max > 0 guard keeps the loop from running forever when all weights are zero.
			while (accumulator > max && max > 0) {
				accumulator -= max;
			}
			for (int i = 0; i < items.length; i++) {
				if (accumulator < cumulative[i]) {
					return items[i];
				}
			}
			return 0;
		}

		public WeightedTable(int[] items, float[] probabilities, int start) {
			int count = Math.min(items.length, probabilities.length);
			this.items = new int[count];
			cumulative = new float[count];
			for (int i = 0; i < count; i++) {
				this.items[i] = items[i] + start;
				if (i == 0) {
					cumulative[i] = probabilities[i];
				}
				else {
					cumulative[i] = probabilities[i] + cumulative[i-1];
				}
			}

		}
		public boolean isExhausted() {
			float max = cumulative[cumulative.length-1];
			return accumulator > max;
		}


        public void setAccumulator(float accumulator) {
            this.accumulator = accumulator;
        }
	}
	private WeightedPicker.WeightedTable picker;

	public WeightedPicker(float probability, int count, int start) {
		picker = new WeightedTable(probability, count, start);
	}

	public WeightedPicker(int[] items, float[] probabilities, int start) {
		picker = new WeightedTable(items, probabilities, start);
	}

	public WeightedTable getPicker() {
		return picker;
	}

	@Override
	public void dispose() {
		picker = null;
	}
}

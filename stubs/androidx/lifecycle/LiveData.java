// Stand-in for androidx.lifecycle.LiveData (AndroidX Lifecycle), the observable value type the billing
// data source hands out, called members only. An observer hears the values set after it was added.
// Values are set on the main thread.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LiveData<T> {
    private final List<Observer<? super T>> observers = new ArrayList<>();

    public void observeForever(Observer<? super T> observer) {
        // Unlike LiveData, an observer added twice is kept twice and hears each value twice.
        observers.add(observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        observers.remove(observer);
    }

    public void setValue(T value) {
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }
}

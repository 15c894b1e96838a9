// Stand-in for the observable value type the billing data source hands out (AndroidX LiveData
// style), under the member names the code calls: j adds an observer, n removes it. An observer hears
// the values set after it was added. Values are set on the main thread.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LiveData<T> {
    private final List<Observer<? super T>> observers = new ArrayList<>();

    public void j(Observer<? super T> observer) {
        observers.add(observer);
    }

    public void n(Observer<? super T> observer) {
        observers.remove(observer);
    }

    public void setValue(T value) {
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }
}

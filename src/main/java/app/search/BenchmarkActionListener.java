/*
 * Lets a button start the customer load benchmark: each press runs CustomerBenchmark.runBenchmark,
 * which queries one hundred random IDs and prints the elapsed milliseconds.
 */
package app.search;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * listener for benchmarking
 */
final class BenchmarkActionListener implements ActionListener {

    BenchmarkActionListener(CustomerSearchFrame owner) {
        this.owner = owner;
    }

    private CustomerSearchFrame owner;

    @Override
    public final void actionPerformed(ActionEvent e) {
        CustomerBenchmark.runBenchmark();
    }//end method
}

package com.dorrerio.nv.markov;

import com.dorrerio.nv.util.Config;

import java.time.Instant;

/**
 * MarkovMain – Entry point for the RUM Markov Chain extractor.
 *
 * Arguments: [start_epoch] [end_epoch]
 *
 *   Arguments are optional Unix epoch seconds. When omitted, defaults to the
 *   last 7 days ending now. Both values are shifted by the configured
 *   Dorrerio epoch difference before querying.
 *
 * Output files (written to current working directory):
 *   transitions.csv             – from_page, to_page, count, probability
 *   entries.csv                 – page, count, probability
 *   probability_matrix.csv      – N×N matrix with all transition probabilities
 *   stationary_distribution.csv – stationary probability for each page
 */
public class MarkovMain {

    /** Default look-back window in seconds when no time args are given. */
    private static final long DEFAULT_WINDOW_SECONDS = 7L * 24 * 3600; // 7 days

    public static void main(String[] args) throws Exception {

        long startUnix;
        long endUnix;

        // Both bounds are required. A single argument is ignored and the 7-day default applies. A
        // non-numeric argument throws NumberFormatException before any query runs.
        if (args.length >= 2) {
            startUnix = Long.parseLong(args[0]);
            endUnix   = Long.parseLong(args[1]);
        } else {
            // Default: last 7 days ending now (Unix epoch)
            long nowUnix = System.currentTimeMillis() / 1000;
            endUnix   = nowUnix;
            startUnix = nowUnix - DEFAULT_WINDOW_SECONDS;
        }

        // Apply cavEpochDiff to convert Unix → Dorrerio epoch for DB queries
        long cavDiff  = Config.getCavEpochDiff();
        // Both ends move by the same offset, so the window length is unchanged. With the default
        // window and now = 1,000,000, start is 395,200 (1,000,000 − 604,800) before the shift.
        long startCav = startUnix - cavDiff;
        long endCav   = endUnix   - cavDiff;

        String clientId = Config.getClientId().trim();

        System.out.println("=== RUM Markov Chain Extractor ===");
        System.out.println("ClientId     : " + clientId);
        // These lines show the Unix values before the shift, not the values sent to the database.
        System.out.println("Start (UTC)  : " + Instant.ofEpochSecond(startUnix));
        System.out.println("End   (UTC)  : " + Instant.ofEpochSecond(endUnix));
        System.out.println("Start (cav)  : " + startCav);
        System.out.println("End   (cav)  : " + endCav);
        System.out.println("Cav diff     : " + cavDiff);
        System.out.println();

        // 1. Fetch data from DB
        RumDataFetcher fetcher = new RumDataFetcher(clientId, startCav, endCav);
        // All queries run before any file is written, so a database failure leaves no CSV output.
        MarkovMatrix matrix = fetcher.buildMarkovMatrix();

        // 2. Print to console
        matrix.printSummary();

        // 3. Export CSVs
        matrix.exportTransitions("transitions.csv");
        matrix.exportEntries("entries.csv");
        matrix.exportProbabilityMatrix("probability_matrix.csv");
        matrix.computeStationaryDistribution();
        matrix.exportStationaryDistribution("stationary_distribution.csv");

        System.out.println();
        System.out.println("Output files written:");
        System.out.println("  transitions.csv       – from_page, to_page, count, probability");
        System.out.println("  entries.csv           – page, count, probability (entry distribution)");
        System.out.println("  probability_matrix.csv – full N×N matrix (rows sum to 1.0)");
        System.out.println("  stationary_distribution.csv – stationary probability for each page");
    }
}

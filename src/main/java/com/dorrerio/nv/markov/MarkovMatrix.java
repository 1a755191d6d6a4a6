package com.dorrerio.nv.markov;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MarkovMatrix – Holds the raw transition counts, entry-page counts,
 * and derives the normalised probability matrix.
 *
 * Probability semantics:
 *
 *   P(A→B)  =  count(A→B)  /  SUM(count for all B' from A)   [row-normalised]
 *
 * Each row sums to 1.0, representing the conditional
 * probability that a user moves to page B given they are currently on page A.
 *
 * The stationary distribution is computed using power iteration.
 * Pages with no outgoing transitions use a restart distribution
 * derived from entry-page probabilities when available.
 */
public class MarkovMatrix {

    private static final int DEFAULT_MAX_ITERATIONS = 1000;
    private static final double DEFAULT_TOLERANCE = 1e-10;

    /** transitionCounts.get("/a").get("/b") = number of times user moved from /a to /b */
    private final Map<String, Map<String, Long>> transitionCounts;

    /** entryCounts.get("/home") = number of sessions that *started* on /home */
    private final Map<String, Long> entryCounts;

    /** Ordered list of all page names (union of from-pages, to-pages and entry pages) */
    private final List<String> pages;

    /** prob[from][to] = P(user moves to 'to' | currently on 'from') */
    private final Map<String, Map<String, Double>> probMatrix;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public MarkovMatrix(Map<String, Map<String, Long>> transitionCounts,
                        Map<String, Long> entryCounts) {
        // The maps are stored as given. pages and probMatrix are derived once here, so later
        // changes to these maps do not reach them.
        this.transitionCounts = transitionCounts;
        this.entryCounts      = entryCounts;
        // buildPageList reads transitionCounts and entryCounts, so both must be assigned before
        // this call.
        this.pages            = buildPageList();
        this.probMatrix       = normalise();
    }

    /** Ordered page list used for every stationary distribution calculation. */
    public List<String> getPages() { return pages; }

    /** Raw transition counts: transitionCounts.get(from).get(to) = count */
    public Map<String, Map<String, Long>> getTransitionCounts() { return transitionCounts; }

    /** Entry-page session counts from the database. */
    public Map<String, Long> getEntryCounts() { return entryCounts; }

    /** Normalised row-stochastic transition probability matrix. */
    public Map<String, Map<String, Double>> getProbabilityMatrix() { return probMatrix; }

    /** Entry-page probabilities derived from raw entry counts. */
    public Map<String, Double> getEntryProbabilityDistribution() {
        // This is rebuilt on each call. It is empty when total entries are zero.
        return buildEntryProbabilityDistribution();
    }

    // -------------------------------------------------------------------------
    // Print / export helpers
    // -------------------------------------------------------------------------

    public void printSummary() {
        System.out.printf("%-45s %-45s %10s %12s%n",
            "FROM", "TO", "COUNT", "PROB");
        System.out.println(repeat("-", 116));

        for (String from : pages) {
            Map<String, Long>   cRow = transitionCounts.getOrDefault(from, Collections.emptyMap());
            Map<String, Double> pRow = probMatrix.getOrDefault(from, Collections.emptyMap());

            // Each from-page's targets are listed by descending count. Sorting an ordered stream
            // is stable, so ties keep map order.
            cRow.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> System.out.printf("%-45s %-45s %10d %12.6f%n",
                    from, e.getKey(), e.getValue(),
                    pRow.getOrDefault(e.getKey(), 0.0)));
        }

        System.out.println();
        System.out.println("Entry Distribution:");

        // Total computed once so every row uses the same denominator.
        long totalEntries = entryCounts.values().stream().mapToLong(Long::longValue).sum();

        System.out.printf("  %-45s %10s  %s%n", "PAGE", "COUNT", "PROBABILITY");
        System.out.println("  " + repeat("-", 70));
        entryCounts.forEach((page, count) -> {
            // The zero guard covers an empty entry map.
            double prob = totalEntries == 0 ? 0.0 : (double) count / totalEntries;
            System.out.printf("  %-45s %10d  %.6f%n", page, count, prob);
        });


        System.out.println();
        System.out.println("Total pages in matrix : " + pages.size());
        System.out.println("Total transitions     : "
            + transitionCounts.values().stream().mapToInt(Map::size).sum());
        System.out.println("Total sessions        : " + totalEntries);
    }

    /** Export full transition list: from_page, to_page, count, probability */
    public void exportTransitions(String path) throws IOException {
        try (PrintWriter pw = new PrintWriter(new FileWriter(path))) {
            pw.println("from_page,to_page,count,probability");
            for (String from : pages) {
                Map<String, Long>   cRow = transitionCounts.getOrDefault(from, Collections.emptyMap());
                Map<String, Double> pRow = probMatrix.getOrDefault(from, Collections.emptyMap());

                cRow.entrySet().stream()
                    .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                    .forEach(e -> pw.printf("%s,%s,%d,%.8f%n",
                        csv(from), csv(e.getKey()), e.getValue(),
                        pRow.getOrDefault(e.getKey(), 0.0)));
            }
        }
    }

    /** Export entry-page counts and probabilities */
    public void exportEntries(String path) throws IOException {
        // Compute total once, before writing, so every row uses the same denominator.
        long totalEntries = entryCounts.values().stream()
                                       .mapToLong(Long::longValue).sum();
        try (PrintWriter pw = new PrintWriter(new FileWriter(path))) {
            pw.println("page,count,probability");
            entryCounts.forEach((page, count) -> {
                double prob = totalEntries == 0 ? 0.0 : (double) count / totalEntries;
                pw.printf("%s,%d,%.8f%n", csv(page), count, prob);
            });
        }
    }

    /** Export full N×N probability matrix (rows sum to 1.0) */
    public void exportProbabilityMatrix(String path) throws IOException {
        try (PrintWriter pw = new PrintWriter(new FileWriter(path))) {
            // Header row: from\to, page1, page2, ...
            pw.print("from\\to");
            // Columns use the same pages order as rows, so cell (i, j) is P(pages[i] → pages[j]).
            for (String to : pages) pw.print("," + csv(to));
            pw.println();

            for (String from : pages) {
                pw.print(csv(from));
                Map<String, Double> pRow = probMatrix.getOrDefault(from, Collections.emptyMap());
                for (String to : pages) {
                    // Pairs never observed print 0. A page with no outgoing transitions prints an
                    // all-zero row.
                    pw.printf(",%.8f", pRow.getOrDefault(to, 0.0));
                }
                pw.println();
            }
        }
    }

    /** Export stationary distribution for each page. */
    public void exportStationaryDistribution(String path) throws IOException {
        // This computes afresh and also prints the distribution to the console.
        Map<String, Double> stationary = computeStationaryDistribution();
        try (PrintWriter pw = new PrintWriter(new FileWriter(path))) {
            pw.println("page,stationary_probability");
            for (String page : pages) {
                pw.printf("%s,%.8f%n", csv(page), stationary.getOrDefault(page, 0.0));
            }
        }
    }

    /**
     * Compute stationary distribution by power iteration, starting from a
     * uniform vector. Pages without outgoing transitions jump according to
     * the restart distribution (entry-page probabilities, or uniform when
     * there are no entries).
     *
     * Formula:
     *   pi P = pi
     *
     * Returns a LinkedHashMap in the same page order as the probability matrix.
     */
    public Map<String, Double> computeStationaryDistribution() {
        return computeStationaryDistribution(DEFAULT_MAX_ITERATIONS, DEFAULT_TOLERANCE);
    }

    /**
     * An empty page list returns an empty map and prints nothing.
     */
    public Map<String, Double> computeStationaryDistribution(int maxIterations, double tolerance) {
        if (pages.isEmpty()) {
            return Collections.emptyMap();
        }

        double[][] stochasticMatrix = buildStationaryTransitionMatrix();
        int n = pages.size();
        double[] current = new double[n];
        double[] next = new double[n];

        for (int i = 0; i < n; i++) {
            current[i] = 1.0 / n;
        }

        int iterationsUsed = maxIterations;
        for (int iter = 0; iter < maxIterations; iter++) {
            for (int j = 0; j < n; j++) {
                next[j] = 0.0;
                for (int i = 0; i < n; i++) {
                    // Row vector times matrix: next[j] = Σ current[i]·P[i][j]. Two pages each at
                    // 0.5, with P[0][1] = 1 and P[1][1] = 1, give next = [0, 1].
                    next[j] += current[i] * stochasticMatrix[i][j];
                }
            }

            double delta = 0.0;
            for (int i = 0; i < n; i++) {
                // L1 distance between successive vectors. If it never drops below tolerance,
                // iterationsUsed stays at maxIterations and the last vector is returned.
                delta += Math.abs(next[i] - current[i]);
            }
            System.arraycopy(next, 0, current, 0, n);

            if (delta < tolerance) {
                iterationsUsed = iter + 1;
                break;
            }
        }

        // Normalize to 1.0
        normaliseVector(current);

        Map<String, Double> result = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            result.put(pages.get(i), current[i]);
        }

        System.out.println();
        System.out.println("Stationary Distribution:");
        System.out.printf("  %-45s  %s%n", "PAGE", "PROBABILITY");
        System.out.println("  " + repeat("-", 62));
        for (String page : pages) {
            System.out.printf("  %-45s  %.8f%n", page, result.get(page));
        }

        System.out.println("Iterations used       : " + iterationsUsed);
        return result;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private List<String> buildPageList() {
        // The set drops duplicates and keeps first-seen order: from-pages, then to-only pages,
        // then entry-only pages. Array index i in the stationary calculation is this list
        // position.
        Set<String> pageSet = new LinkedHashSet<>();
        pageSet.addAll(transitionCounts.keySet());
        transitionCounts.values().forEach(m -> pageSet.addAll(m.keySet()));
        pageSet.addAll(entryCounts.keySet());
        return new ArrayList<>(pageSet);
    }

    /**
     * Row-normalise transition counts so each row sums to 1.0.
     *
     * Only rows that appear as a FROM page in at least one
     * consecutive pair are included — pages that only ever appear as
     * the very last page of a session (to_page = NULL, filtered out)
     * have no outgoing transitions and are excluded from the matrix.
     *
     * LinkedHashMap is used at every level to preserve insertion order
     * of the source data.
     *
     * Example:
     *   counts: /a→/b=3, /a→/c=1
     *   row sum = 4
     *   prob    : /a→/b=0.75, /a→/c=0.25
     */
    private Map<String, Map<String, Double>> normalise() {
        Map<String, Map<String, Double>> mat = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Long>> entry : transitionCounts.entrySet()) {
            String from = entry.getKey();
            Map<String, Long> row = entry.getValue();
            long total = row.values().stream().mapToLong(Long::longValue).sum();
            if (total == 0) continue; // defensive guard – should not occur

            Map<String, Double> probRow = new LinkedHashMap<>();
            row.forEach((to, cnt) -> probRow.put(to, (double) cnt / total));
            mat.put(from, probRow);
        }
        return mat;
    }
    
    private double[][] buildStationaryTransitionMatrix() {
    	
        int n = pages.size();
        double[][] matrix = new double[n][n];
        Map<String, Double> restart = buildRestartDistribution();

        for (int i = 0; i < n; i++) {
            String from = pages.get(i);
            Map<String, Double> row = probMatrix.getOrDefault(from, Collections.emptyMap());

            // Pages seen only as a to_page or entry page land here, as do rows skipped in
            // normalise() for a zero total.
            if (row.isEmpty()) {
                // Dead-end page: jump according to the restart distribution
                for (int j = 0; j < n; j++) {
                    // Both restart maps have a key for every page, so this get never returns null.
                    matrix[i][j] = restart.get(pages.get(j));
                }
            } else {
                for (int j = 0; j < n; j++) {
                    matrix[i][j] = row.getOrDefault(pages.get(j), 0.0);
                }
            }
        }

        return matrix;
    }

    private Map<String, Double> buildRestartDistribution() {
        Map<String, Double> entryProbabilities = buildEntryProbabilityDistribution();
        // Entry distribution when available, otherwise uniform over all pages.
        if (!entryProbabilities.isEmpty()) {
            return entryProbabilities;
        }

        Map<String, Double> uniform = new LinkedHashMap<>();
        // pages is non-empty here, because computeStationaryDistribution returns early on an empty
        // list.
        double value = 1.0 / pages.size();
        for (String page : pages) {
            uniform.put(page, value);
        }
        return uniform;
    }

    private Map<String, Double> buildEntryProbabilityDistribution() {
        Map<String, Double> entryProbabilities = new LinkedHashMap<>();
        long totalEntries = entryCounts.values().stream().mapToLong(Long::longValue).sum();
        // An empty result makes buildRestartDistribution fall back to uniform.
        if (totalEntries <= 0) {
            return entryProbabilities;
        }

        for (String page : pages) {
            // Pages with no entry sessions get 0.0. Counts /home=3 and /b=1 give 0.75 and 0.25.
            long count = entryCounts.getOrDefault(page, 0L);
            entryProbabilities.put(page, (double) count / totalEntries);
        }
        return entryProbabilities;
    }

    private void normaliseVector(double[] vector) {
        double sum = 0.0;
        for (double v : vector) {
            sum += v;
        }

        // An all-zero vector is left as is rather than divided into NaN.
        if (sum == 0.0) return;

        for (int i = 0; i < vector.length; i++) {
            vector[i] /= sum;
        }
    }

    private String csv(String s) {
        if (s == null) return "";
        // Quoting doubles inner quotes: a"b,c becomes "a""b,c".
        if (s.contains(",") || s.contains("\"") || s.contains("\n")) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }

    private String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(s);
        return sb.toString();
    }
}

/*
 * Starts GameInstance as a child JVM inside a Linux network namespace through "ip netns exec". Its
 * working directory is wiped and recreated under the namespace name. A virtual thread reads the
 * child's merged stdout and stderr. Every line is kept for count and failure reports, and each
 * "key: value" line also updates the latest map that await polls. send writes command lines to the
 * child's stdin, and close kills the child and waits. radmin builds the pair of linked namespaces
 * and returns the closer that deletes them.
 */
package ru.zalnoto.visuals;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** Test helper: a GameInstance JVM run in a network namespace and in target/run/NAMESPACE, with what it printed. */
final class GameProcess implements AutoCloseable {
    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Map<String, String> latest = new ConcurrentHashMap<>();

    GameProcess(String namespace, List<String> jvmOptions, String... args) throws IOException {
        // target is the parent of the working directory. The classpath is its classes and
        // test-classes plus the stripped contents of its classpath.txt, joined with ':' as on
        // Unix.
        Path target = Path.of("..").toAbsolutePath().normalize(), dir = Path.of(namespace).toAbsolutePath();
        TestFiles.delete(dir);
        Files.createDirectories(dir);
        var command = new ArrayList<>(List.of("ip", "netns", "exec", namespace, System.getProperty("java.home") + "/bin/java",
                "-Dstdout.encoding=UTF-8", "-cp", target + "/classes:" + target + "/test-classes:"
                        + Files.readString(target.resolve("classpath.txt")).strip()));
        command.addAll(jvmOptions);
        command.add(GameInstance.class.getName());
        command.addAll(List.of(args));
        // Stderr is merged into stdout, so errors appear in lines and in the output dumped by a
        // failed await.
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        Thread.ofVirtual().start(() -> process.inputReader(UTF_8).lines().forEach(line -> {
            lines.add(line);
            // Splits only at the first ": ", so a value such as "screen: VisualsScreen: A | B"
            // keeps the key "screen" and the whole rest.
            String[] pair = line.split(": ", 2);
            if (pair.length == 2) latest.put(pair[0], pair[1]);
        }));
    }

    void send(String... commands) throws IOException {
        var in = process.outputWriter(UTF_8);
        // Each command gets its own newline because the child reads whole lines. A single flush
        // then hands over the batch.
        for (String command : commands) in.write(command + "\n");
        in.flush();
    }

    /** Waits up to 20 s for the last printed value of key to pass the test. */
    String await(String key, Predicate<String> test) throws InterruptedException {
        // Polls every 50 ms for up to 20 s. Only the newest value is tested, not every value
        // printed in between.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            String value = latest.get(key);
            if (value != null && test.test(value)) return value;
        }
        // fail throws, and the return only satisfies the String return type.
        return fail(key + " not reached; output:\n" + String.join("\n", lines));
    }

    void await(String key, String value) throws InterruptedException {
        await(key, value::equals);
    }

    long count(String line) {
        // Counts whole-line matches, e.g. how many times "voice: X" was printed over the run.
        return lines.stream().filter(line::equals).count();
    }

    @Override
    public void close() throws InterruptedException {
        // Waits for the kill to finish so the process is gone before anything deletes its
        // namespace.
        process.destroyForcibly().waitFor();
    }

    /** Two namespaces joined by a veth pair with each end named radmin0: 26.10.0.1/24 and 26.10.0.2/24. */
    static AutoCloseable radmin(String first, String second) throws Exception {
        // "set --" puts the two names into $1 and $2, and "for n" with no list iterates over them.
        String names = "set -- " + first + " " + second + "; ";
        // Errors are hidden and the script ends with true, so removal never fails. That lets it
        // run first to clear leftovers from an earlier run.
        AutoCloseable remove = () -> sh(names + "for n; do ip netns del $n; done 2>/dev/null; true");
        remove.close();
        try {
            // One veth pair has an end named radmin0 in each namespace. The counter i gives the
            // first namespace .1 and the second .2, and "brd +" sets the broadcast address. A
            // failed step exits 1, which sh turns into an IOException.
            sh(names + "ip netns add $1 && ip netns add $2 && ip link add radmin0 netns $1 type veth peer name radmin0 netns $2"
                    + " && i=0 && for n; do i=$((i + 1)); ip -n $n addr add 26.10.0.$i/24 brd + dev radmin0 &&"
                    + " ip -n $n link set radmin0 up && ip -n $n link set lo up || exit 1; done");
        } catch (IOException e) {
            // Undoes a half-built setup before rethrowing.
            remove.close();
            throw e;
        }
        return remove;
    }

    private static void sh(String script) throws IOException, InterruptedException {
        // inheritIO sends the ip output to the test console. Any nonzero exit becomes an
        // IOException carrying the script.
        if (new ProcessBuilder("sh", "-c", script).inheritIO().start().waitFor() != 0) throw new IOException(script);
    }
}

package ru.zalnoto.visuals;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Test helper: a GameInstance JVM run in a network namespace, with the lines it printed. */
final class GameProcess implements AutoCloseable {
    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Map<String, String> latest = new ConcurrentHashMap<>();

    /** Runs in target/run/NAMESPACE, so each game keeps fresh settings of its own. */
    GameProcess(String namespace, List<String> jvmOptions, String... args) throws IOException {
        Path target = Path.of("..").toAbsolutePath().normalize(), dir = Path.of(namespace).toAbsolutePath();
        TestFiles.delete(dir);
        Files.createDirectories(dir);
        List<String> command = new ArrayList<>(List.of("ip", "netns", "exec", namespace,
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true", "-cp",
                target.resolve("classes") + ":" + target.resolve("test-classes") + ":"
                        + Files.readString(target.resolve("classpath.txt")).strip()));
        command.addAll(jvmOptions);
        command.add(GameInstance.class.getName());
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        Thread.ofVirtual().start(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))
                .lines().forEach(line -> {
                    lines.add(line);
                    int colon = line.indexOf(": ");
                    if (colon > 0) latest.put(line.substring(0, colon), line.substring(colon + 2));
                }));
    }

    void send(String... commands) throws IOException {
        var in = process.outputWriter(UTF_8);
        for (String command : commands) in.write(command + "\n");
        in.flush();
    }

    /** Waits up to 20 s for the last printed value of key to pass the test. */
    String await(String key, Predicate<String> test) throws InterruptedException {
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            String value = latest.get(key);
            if (value != null && test.test(value)) return value;
        }
        return fail(key + " not reached; output:\n" + String.join("\n", lines));
    }

    void await(String key, String value) throws InterruptedException {
        await(key, value::equals);
    }

    long count(String line) {
        return lines.stream().filter(line::equals).count();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
    }

    /** Two namespaces joined by a veth pair with each end named radmin0: 26.10.0.1/24 and 26.10.0.2/24. */
    static AutoCloseable radmin(String first, String second) throws Exception {
        AutoCloseable remove = () -> sh("for n; do ip netns del $n; done 2>/dev/null; true", first, second);
        remove.close();
        try {
            sh("ip netns add $1 && ip netns add $2 && ip link add radmin0 netns $1 type veth peer name radmin0 netns $2 && "
                    + "i=0 && for n; do i=$((i + 1)); ip -n $n addr add 26.10.0.$i/24 brd + dev radmin0 && "
                    + "ip -n $n link set radmin0 up && ip -n $n link set lo up || exit 1; done", first, second);
        } catch (Exception e) {
            remove.close();
            throw e;
        }
        return remove;
    }

    private static void sh(String script, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("sh", "-c", script, "sh"));
        command.addAll(List.of(args));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IOException("failed: " + script);
    }
}

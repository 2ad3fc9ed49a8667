package com.ai.bmg.logger;

import com.ai.bmg.logger.util.ApplicationUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * Settings and redis-server processes for the tests: ApplicationUtil reads its settings once per
 * JVM, so each test class sets its values before the classes under test load.
 */
public class TestSupport {

    /**
     * Writes into ApplicationUtil's private properties. It only takes effect if it runs before the
     * classes that read those settings load.
     */
    public static void set(String key, String value) throws Exception {
        ((Properties) field(ApplicationUtil.class, null, "properties")).setProperty(key, value);
    }

    /** A private field's value, for state the code keeps to itself. */
    public static Object field(Class<?> type, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself. A null target reads a static
        // field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static int freePort() throws Exception {
        // The port is released when the socket closes, so another process can still take it before
        // redis binds.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts redis-server on 127.0.0.1:port, in its own folder, and waits until it answers. */
    public static Process startRedis(int port, File dir, String... args) throws Exception {
        // --save "" and --appendonly no turn persistence off; dir keeps each server's files apart.
        List<String> cmd = new ArrayList<>(Arrays.asList("redis-server", "--port", String.valueOf(port),
                "--bind", "127.0.0.1", "--save", "", "--appendonly", "no", "--dir", dir.getPath()));
        cmd.addAll(Arrays.asList(args));
        // Output goes to redis.log in dir rather than filling a pipe nobody reads.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(dir, "redis.log")).start();
        // Up to 100 tries 100 ms apart, about 10 seconds in all.
        for (int i = 0; i < 100; i++) {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                jedis.connect();
                return process;
            } catch (JedisConnectionException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("redis-server did not start on port " + port);
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The same 10-second bound. The condition is checked before the first sleep, so one that
        // already holds returns at once.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static File tempDir() throws Exception {
        File dir = Files.createTempDirectory("bmg-redis").toFile();
        dir.deleteOnExit();
        return dir;
    }
}

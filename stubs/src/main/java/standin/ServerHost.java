// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * `Host --server PORT`: a dedicated server on the world folder <gameDir>/world (gameDir: ./run or
 * -Dselvinia.gameDir), ticked 20 times a second on its own thread. Each line typed on standard input
 * runs there as a console (operator) command; `stop` or the end of input stops it. The log goes to
 * standard output.
 */
public final class ServerHost {
    private ServerHost() {}

    public static void main(int port) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        Path gameDir = Path.of(System.getProperty("selvinia.gameDir", "run")).toAbsolutePath();
        ModLoader.gameDir = gameDir;
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"), null, null);
        LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
        SimpleChannel.serverThread = tasks::add;
        server.start();
        NetServer.listen(server, port);
        System.out.println("Server on 127.0.0.1:" + port + " (world " + server.worldDir() + "); type commands, `stop` to end");

        Thread ticker = new Thread(() -> {
            long next = System.nanoTime();
            while (server.running()) {
                for (Runnable r; (r = tasks.poll()) != null; ) {
                    try { r.run(); }
                    catch (RuntimeException e) { org.apache.logging.log4j.LogManager.getLogger("Server").error("Task failed", e); }
                }
                if (!server.running()) break;
                server.tick();
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); }
                    catch (InterruptedException e) { break; }
                } else next = System.nanoTime();
            }
            System.out.println("Server stopped");
        }, "Server thread");
        ticker.start();

        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null && ticker.isAlive(); ) {
                    String cmd = line.trim();
                    if (cmd.isEmpty()) continue;
                    if (cmd.equals("stop") || cmd.equals("/stop")) break;
                    tasks.add(() -> server.runCommand(null, cmd, c -> System.out.println(c.getString())));
                }
            } catch (java.io.IOException e) {
                System.out.println("console closed: " + e);
            }
            tasks.add(server::stop);
        }, "Server console");
        console.setDaemon(true);
        console.start();
        ticker.join();
        System.exit(0);
    }
}

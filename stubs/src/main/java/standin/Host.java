// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package standin;

/**
 * The short example that does the host's part: `Host` runs a client that starts on the title screen,
 * `Host --server PORT` a dedicated server on 127.0.0.1:PORT whose console runs commands as an operator.
 * Both read typed input one line at a time from standard input.
 */
public final class Host {
    private Host() {}

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("--server")) {
            ServerHost.main(Integer.parseInt(args[1]));
        } else {
            ClientHost.main(args);
        }
    }
}

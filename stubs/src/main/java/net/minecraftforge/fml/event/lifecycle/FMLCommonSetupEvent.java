// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** Queued work runs after every listener has seen the event (see standin.ModLoader). */
    public CompletableFuture<Void> enqueueWork(Runnable r) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(() -> {
            try {
                r.run();
                f.complete(null);
            } catch (RuntimeException e) {
                f.completeExceptionally(e);
                throw e;
            }
        });
        return f;
    }

    public void runQueuedWork() {
        for (Runnable r : work) r.run();
        work.clear();
    }
}

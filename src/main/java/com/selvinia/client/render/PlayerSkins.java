package com.selvinia.client.render;

import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.client.ClientState;
import com.selvinia.network.StatePacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Client-side renderers for real players, dressed as their current character
 * in their character's body shape, the same way bots are rendered. The
 * player's seat in the round roster ({@link StatePacket.Seat}) picks the
 * character and drives the stun and shield states.
 */
public final class PlayerSkins {

    /**
     * Empty until build runs; until then ready is false and forPlayer always returns null.
     */
    private static final Map<GameCharacter.Look, Renderer<?>> RENDERERS =
            new EnumMap<>(GameCharacter.Look.class);

    private PlayerSkins() {
    }

    /** Builds one renderer per body shape, replacing any built before. */
    public static void build(EntityRendererProvider.Context context) {
        // Cleared first, so a rebuild with a new context replaces every shape rather than mixing
        // old and new.
        RENDERERS.clear();
        RENDERERS.put(GameCharacter.Look.SURVIVOR_WIDE,
                new Renderer<>(context, new SurvivorModel<>(context.m_174023_(SurvivorModel.WIDE)),
                        0.9375f));
        RENDERERS.put(GameCharacter.Look.SURVIVOR_SLIM,
                new Renderer<>(context, new SurvivorModel<>(context.m_174023_(SurvivorModel.SLIM)),
                        0.9375f));
        RENDERERS.put(GameCharacter.Look.HEALER,
                new Renderer<>(context, new SurvivorModel<>(context.m_174023_(SurvivorModel.HEALER), true),
                        0.9375f));
        RENDERERS.put(GameCharacter.Look.EYELESS,
                new Renderer<>(context, new EyelessSteveModel<>(context.m_174023_(EyelessSteveModel.LAYER)),
                        0.9375f));
        RENDERERS.put(GameCharacter.Look.LONG,
                new Renderer<>(context, new LongSteveModel<>(context.m_174023_(LongSteveModel.LAYER)),
                        1.0f));
    }

    public static boolean ready() {
        return !RENDERERS.isEmpty();
    }

    /** The renderer for {@code player}'s current character, or null if unseated or the character is unknown. */
    @Nullable
    public static Renderer<?> forPlayer(AbstractClientPlayer player) {
        // Unlike bots, there is no fallback shape here. An unseated player or unknown character
        // gives null, and the caller has to handle that.
        StatePacket.Seat seat = ClientState.seatForEntity(player.m_19879_());
        if (seat == null) {
            return null;
        }
        GameCharacter c = Characters.get(seat.character());
        return c == null ? null : RENDERERS.get(c.look);
    }

    /** One renderer per body shape, scaled for that shape's model. */
    public static final class Renderer<M extends EntityModel<AbstractClientPlayer> & CharacterModel>
            extends LivingEntityRenderer<AbstractClientPlayer, M> {

        private final float scale;

        Renderer(EntityRendererProvider.Context context, M model, float scale) {
            super(context, model, 0.5f);
            this.scale = scale;
            this.m_115326_(new HeldSwordLayer<>(this, context.m_234598_()));
            this.m_115326_(new RedGlowLayer<>(this));
        }

        @Override
        public void m_7392_(AbstractClientPlayer player, float yaw, float partialTicks,
                            PoseStack pose, MultiBufferSource buffers, int light) {
            // For example, flags 3 means both stunned and shield up, and flags 2 means stunned
            // only. Without a seat, both are false.
            StatePacket.Seat seat = ClientState.seatForEntity(player.m_19879_());
            // Seat flags: bit 1 = stunned, bit 0 = shield up.
            boolean stunned = seat != null
                    && (seat.flags() & StatePacket.FLAG_STUNNED) != 0;
            boolean shield = seat != null
                    && (seat.flags() & StatePacket.FLAG_BLOCKING) != 0;
            // Set before super because one model is shared by every player of this shape; each
            // render overwrites the previous player's values.
            this.f_115290_.setStates(ClientAnimations.update(player, stunned));
            this.f_115290_.setShieldUp(shield);
            super.m_7392_(player, yaw, partialTicks, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(AbstractClientPlayer player) {
            StatePacket.Seat seat = ClientState.seatForEntity(player.m_19879_());
            // Falls back to Steve's texture when the player is unseated or the character is
            // unknown.
            GameCharacter c = seat == null ? null : Characters.get(seat.character());
            return c != null ? c.texture : Characters.STEVE.texture;
        }

        @Override
        protected void m_7546_(AbstractClientPlayer player, PoseStack pose, float partialTicks) {
            pose.m_85841_(this.scale, this.scale, this.scale);
        }

        @Override
        protected void m_7523_(AbstractClientPlayer player, PoseStack pose, float bob,
                               float bodyYaw, float partialTicks) {
            super.m_7523_(player, pose, bob, bodyYaw, partialTicks);
            // Crawl runs after super, so its tilt adds to the body rotations.
            BotRenderer.crawl(player, pose, partialTicks);
        }

        @Override
        protected boolean m_6512_(AbstractClientPlayer player) {
            return false;
        }

        /**
         * First-person arm: draws only the right arm of this body-shape model,
         * with the character's texture.
         *
         * The model is reset to a neutral pose with no animation states and no
         * shield before the arm is placed at a fixed position and rotation.
         */
        public void renderArm(PoseStack pose, MultiBufferSource buffers, int light,
                              AbstractClientPlayer player, HumanoidArm arm) {
            // Always the right arm, whichever arm is requested.
            M model = this.m_7200_();
            // Clears whatever the last rendered player left on the shared model, so the arm shows
            // no animation clip and no shield.
            model.setStates(null);
            model.setShieldUp(false);
            model.m_6973_(player, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
            ModelPart part = model.rightArm();
            // This fixed placement replaces whatever the animation pass above left on the arm.
            part.m_104227_(-5.0f, 2.0f, 0.0f);
            part.m_171327_(0.0f, 0.0f, 0.0f);
            // Uses the same texture lookup as the body, including the fallback to Steve's.
            part.m_104301_(pose, buffers.m_6299_(model.m_103119_(this.m_5478_(player))),
                    light, OverlayTexture.f_118083_);
        }
    }
}

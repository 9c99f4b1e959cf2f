/*
 * Draws bot entities by choosing, for each bot, one of five prebuilt mob renderers keyed by body
 * shape and handing it the whole render call. The character found from the bot's character id
 * picks both the shape and the texture. With no known character, a killer bot falls back to the
 * eyeless shape and any other bot to the wide survivor shape, and the texture falls back to
 * Steve's. Each inner renderer shares one model among all bots of its shape, so it loads that
 * bot's animation and shield state into the model just before drawing.
 */
package com.selvinia.client.render;

import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.entity.BotEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders a {@link BotEntity} in the body shape of its character's
 * {@link GameCharacter.Look}, with that character's texture.
 *
 * One {@link Delegate} is built per body shape; each render call is handed to
 * the delegate matching the bot's character.
 */
public class BotRenderer extends EntityRenderer<BotEntity> {

    private final Map<GameCharacter.Look, Delegate<?>> delegates = new EnumMap<>(GameCharacter.Look.class);

    public BotRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius of half a block for the outer renderer; each delegate passes the same 0.5
        // to its own superclass.
        this.f_114477_ = 0.5f;
        // Four shapes draw at 0.9375 (15/16 of model size), and the long shape draws at 1.0
        // because its model is already tall. Each delegate gets its own baked model instance.
        delegates.put(GameCharacter.Look.SURVIVOR_WIDE,
                new Delegate<>(context, new SurvivorModel<>(context.m_174023_(SurvivorModel.WIDE)),
                        0.9375f));
        delegates.put(GameCharacter.Look.SURVIVOR_SLIM,
                new Delegate<>(context, new SurvivorModel<>(context.m_174023_(SurvivorModel.SLIM)),
                        0.9375f));
        delegates.put(GameCharacter.Look.HEALER,
                new Delegate<>(context, new SurvivorModel<>(context.m_174023_(SurvivorModel.HEALER), true),
                        0.9375f));
        delegates.put(GameCharacter.Look.EYELESS,
                new Delegate<>(context, new EyelessSteveModel<>(context.m_174023_(EyelessSteveModel.LAYER)),
                        0.9375f));
        delegates.put(GameCharacter.Look.LONG,
                new Delegate<>(context, new LongSteveModel<>(context.m_174023_(LongSteveModel.LAYER)),
                        1.0f));
    }

    /**
     * Resolves the shape on every call, so a bot whose character id changes switches renderer on
     * its next frame. Only the five shapes put in by the constructor have delegates.
     */
    private Delegate<?> delegateFor(BotEntity bot) {
        GameCharacter c = Characters.get(bot.characterId());
        GameCharacter.Look look = c != null ? c.look
                : (bot.isKillerBot() ? GameCharacter.Look.EYELESS : GameCharacter.Look.SURVIVOR_WIDE);
        return delegates.get(look);
    }

    @Override
    public void m_7392_(BotEntity bot, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // The delegate does the full draw, including its layers and scale, so this renderer draws
        // nothing itself.
        delegateFor(bot).m_7392_(bot, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(BotEntity bot) {
        // Uses the same lookup as the delegates, so both renderers report the same texture for a
        // bot.
        return textureFor(bot);
    }

    /** The texture of a bot's character, or Steve's if the character is unknown. */
    static ResourceLocation textureFor(BotEntity bot) {
        GameCharacter c = Characters.get(bot.characterId());
        return c != null ? c.texture : Characters.STEVE.texture;
    }

    /**
     * Tilts a crawling entity onto its belly in proportion to its swim amount,
     * shifting it when it is in the crawl/swim pose.
     */
    static void crawl(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Swim amount is interpolated by partialTicks; at 0 the entity is upright and the pose is
        // left untouched.
        float swim = entity.m_20998_(partialTicks);
        if (swim > 0.0f) {
            // Rotates about X by a lerp from 0 to -90 degrees: swim 0.5 gives -45, and swim 1 lays
            // the model flat.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(swim, 0.0f, -90.0f)));
            if (entity.m_6067_()) {
                // This translation comes after the rotation, so it moves the body within the
                // tilted frame rather than along world axes.
                pose.m_252880_(0.0f, -1.0f, 0.3f);
            }
        }
    }

    /**
     * The renderer for a single model shape, drawn at its own scale.
     */
    static final class Delegate<M extends EntityModel<BotEntity> & CharacterModel> extends MobRenderer<BotEntity, M> {
        /**
         * Uniform factor applied in the scale hook before the model and its layers are drawn.
         */
        private final float scale;

        Delegate(EntityRendererProvider.Context context, M model, float scale) {
            super(context, model, 0.5f);
            this.scale = scale;
            // Layers draw after the model in the order added: the held sword first, then the red
            // glow pass.
            this.m_115326_(new HeldSwordLayer<>(this, context.m_234598_()));
            this.m_115326_(new RedGlowLayer<>(this));
        }

        @Override
        public void m_7392_(BotEntity bot, float yaw, float partialTicks, PoseStack pose,
                            MultiBufferSource buffers, int light) {
            // One model instance serves every bot of this shape, so the states and shield flag
            // must be set here, for each bot, right before super renders and runs the model's
            // animation setup. Otherwise a bot would be drawn with the previous bot's states.
            this.f_115290_.setStates(ClientAnimations.update(bot, bot.isStunned()));
            this.f_115290_.setShieldUp(bot.isShieldUp());
            super.m_7392_(bot, yaw, partialTicks, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(BotEntity bot) {
            return BotRenderer.textureFor(bot);
        }

        @Override
        protected void m_7546_(BotEntity bot, PoseStack pose, float partialTicks) {
            pose.m_85841_(this.scale, this.scale, this.scale);
        }

        @Override
        protected void m_7523_(BotEntity bot, PoseStack pose, float bob, float bodyYaw, float partialTicks) {
            // Super's rotations run first, so the crawl tilt is applied in the already yawed
            // frame.
            super.m_7523_(bot, pose, bob, bodyYaw, partialTicks);
            BotRenderer.crawl(bot, pose, partialTicks);
        }

        @Override
        protected boolean m_6512_(BotEntity bot) {
            // Returning false keeps the name tag from being drawn above bots.
            return false;
        }
    }
}

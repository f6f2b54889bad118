/*
 * Renders a machine's block entity visuals: a formed multiblock is drawn as one combined model
 * over its footprint, and a lit machine adds a type-specific animation on top. render dispatches
 * in a fixed order: the formed model first, then the lit check, then the EUV scanner beam, crystal
 * tower or packaging line. Each animation follows game time plus the partial tick and draws
 * coloured boxes into the lightning buffer through box and quad, plus the shared wafer stack
 * through the item renderer. wholeModels builds its ids with the same naming that whole uses to
 * look the models up.
 */
package com.obnerel.chipfoundry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.machine.MachineBlock;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.Structure;
import com.obnerel.chipfoundry.machine.Structures;
import com.obnerel.chipfoundry.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

public class MachineRenderer implements BlockEntityRenderer<MachineBlockEntity> {

  /**
   * Resolved once, when the class is first loaded, so the wafer item must already be available
   * then; the EUV and packaging animations both draw this one stack.
   */
  private static final ItemStack WAFER = new ItemStack(ModItems.SILICON_WAFER.get());

  private final ItemRenderer items;

  public MachineRenderer(BlockEntityRendererProvider.Context ctx) {
    this.items = ctx.getItemRenderer();
  }

  @Override
  public void render(
      MachineBlockEntity machine,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource buffers,
      int light,
      int overlay) {
    BlockState state = machine.getBlockState();
    // Game time and light sampling both need the level, so nothing is drawn without one.
    if (machine.getLevel() == null) {
      return;
    }
    // The formed model is drawn whether or not the machine is lit; a lit machine gets its
    // animation on top of it.
    if (state.getValue(MachineBlock.FORMED)) {
      whole(machine, state, poseStack, buffers);
    }
    if (!state.getValue(MachineBlock.LIT)) {
      return;
    }
    if (machine.type() == MachineType.CRYSTAL_TOWER) {
      tower(machine, partialTick, poseStack, buffers);
      return;
    }
    if (machine.type() == MachineType.PACKAGING_LINE) {
      line(machine, partialTick, poseStack, buffers);
      return;
    }
    // Every lit type other than the three animated ones stops here after its formed model.
    if (machine.type() != MachineType.EUV_SCANNER) {
      return;
    }

    // The pulsing EUV beam, one block behind the controller.
    Direction front = state.getValue(MachineBlock.FACING);
    Direction back = front.getOpposite();
    // Example: front NORTH gives back SOUTH (step z +1) and right WEST (step x -1), so the origin
    // moves to the centre of the block south of the controller.
    Direction right = front.getCounterClockWise();
    float time = machine.getLevel().getGameTime() + partialTick;

    poseStack.pushPose();
    poseStack.translate(0.5 + back.getStepX(), 0.5, 0.5 + back.getStepZ());

    // The beam's half-thickness swings between 0.045 and 0.075 blocks.
    float window = 0.06F + 0.015F * Mth.sin(time * 0.6F);
    VertexConsumer out = buffers.getBuffer(RenderType.lightning());
    Matrix4f pose = poseStack.last().pose();
    // The beam runs from -2 to +1 blocks along the right axis; min and max keep the corners
    // ordered whatever the sign of the step. With right WEST, -2*-1=2 and 1*-1=-1 give x1=-1,
    // x2=2, while both z values are 0 and that axis is widened only by the window.
    float x1 = Math.min(right.getStepX() * -2F, right.getStepX() * 1F);
    float x2 = Math.max(right.getStepX() * -2F, right.getStepX() * 1F);
    float z1 = Math.min(right.getStepZ() * -2F, right.getStepZ() * 1F);
    float z2 = Math.max(right.getStepZ() * -2F, right.getStepZ() * 1F);
    // The outer violet sheath; the second box is a brighter core at half the thickness, both
    // centred 0.12 above the block centre.
    box(out, pose, x1 - window, 0.12F - window, z1 - window, x2 + window, 0.12F + window, z2 + window,
        200, 150, 255, 210);
    box(out, pose, x1 - window / 2, 0.12F - window / 2, z1 - window / 2, x2 + window / 2,
        0.12F + window / 2, z2 + window / 2, 245, 235, 255, 220);

    // A thin beam down to the wafer, which sways sideways beneath it.
    float along = 0.22F * Mth.sin(time * 0.15F);
    // along swings between -0.22 and 0.22, so the wafer and its vertical beam slide along the main
    // beam's axis.
    float waferX = right.getStepX() * along;
    float waferZ = right.getStepZ() * along;
    box(out, pose, waferX - 0.03F, -0.42F, waferZ - 0.03F, waferX + 0.03F, 0.12F, waferZ + 0.03F,
        200, 150, 255, 170);
    // Drops the wafer to just under the vertical beam's bottom at -0.42, then turns it 90° about X
    // so it lies flat.
    poseStack.translate(waferX, -0.44, waferZ);
    poseStack.mulPose(Axis.XP.rotationDegrees(90F));
    poseStack.scale(0.8F, 0.8F, 0.8F);
    items.renderStatic(
        WAFER,
        ItemDisplayContext.FIXED,
        15728880,
        OverlayTexture.NO_OVERLAY,
        poseStack,
        buffers,
        machine.getLevel(),
        0);
    // Popping restores the caller's pose, so the beam and wafer transforms do not leak into later
    // rendering.
    poseStack.popPose();
  }

  /** The standalone model ids of every structured machine: body, lit body and glass. */
  public static List<ModelResourceLocation> wholeModels() {
    // Yields three ids per type that has a structure (unlit body, lit body, glass) and skips every
    // other type.
    List<ModelResourceLocation> models = new ArrayList<>();
    for (MachineType type : MachineType.values()) {
      if (Structures.of(type) == null) {
        continue;
      }
      for (String part : new String[] {"", "_on", "_glass"}) {
        models.add(wholeModel(type, part));
      }
    }
    return models;
  }

  private static ModelResourceLocation wholeModel(MachineType type, String part) {
    // Ids take the form block/formed/ followed by the type's serialized name and the suffix; an
    // empty suffix names the unlit body.
    return ModelResourceLocation.standalone(ChipFoundry.id("block/formed/" + type.getSerializedName() + part));
  }

  /** Draws the whole formed structure as one model, placed over the real blocks' footprint. */
  private static void whole(
      MachineBlockEntity machine, BlockState machineState, PoseStack poseStack, MultiBufferSource buffers) {
    Structure structure = Structures.of(machine.type());
    // A FORMED state with no structure for its type draws nothing.
    if (structure == null) {
      return;
    }
    Minecraft mc = Minecraft.getInstance();
    ModelManager models = mc.getModelManager();
    Direction front = machineState.getValue(MachineBlock.FACING);

    // Sample light at several points around and above the structure and keep the brightest.
    BlockPos controller = machine.getBlockPos();
    // Block and sky light are maximised separately, so the packed result can combine values from
    // two different samples.
    int blockLight = 0;
    int skyLight = 0;
    // Raised by height minus the controller's layer; for example, height 4 with controller layer 0
    // gives four blocks up.
    BlockPos highest = controller.above(structure.height() - structure.controllerLayer());
    for (BlockPos sample : new BlockPos[] {
        controller.relative(front),
        highest,
        highest.relative(front),
        highest.relative(front.getOpposite(), structure.depth()),
        controller.relative(front.getClockWise(), structure.width()),
        controller.relative(front.getCounterClockWise(), structure.width())
    }) {
      int packed = LevelRenderer.getLightColor(machine.getLevel(), sample);
      blockLight = Math.max(blockLight, LightTexture.block(packed));
      skyLight = Math.max(skyLight, LightTexture.sky(packed));
    }
    int light = LightTexture.pack(blockLight, skyLight);

    poseStack.pushPose();
    // Rotate the whole footprint to the facing …
    poseStack.translate(0.5, 0, 0.5);
    // toYRot is 180 for NORTH, so a north-facing machine is not turned; SOUTH turns 180° about the
    // block centre.
    poseStack.mulPose(Axis.YP.rotationDegrees(180F - front.toYRot()));
    poseStack.translate(-0.5, 0, -0.5);
    // … move the model so its controller voxel lands on the actual controller block …
    poseStack.translate(
        -(structure.width() - 1 - structure.controllerColumn()),
        -structure.controllerLayer(),
        -structure.controllerRow());
    // … shift by however far the structure exceeds four blocks on each axis …
    poseStack.translate(
        overhang(structure.width()), overhang(structure.height()), overhang(structure.depth()));
    // … and scale the half-size model up to the real blocks.
    poseStack.scale(2F, 2F, 2F);

    ModelBlockRenderer renderer = mc.getBlockRenderer().getModelRenderer();
    // The lit state picks the _on body, matching the suffixes wholeModels lists.
    BakedModel body = models.getModel(wholeModel(machine.type(), machineState.getValue(MachineBlock.LIT) ? "_on" : ""));
    // Drawn with no block state and a white tint of 1,1,1, so the model's own texture colours are
    // used unchanged.
    renderer.renderModel(
        poseStack.last(),
        buffers.getBuffer(Sheets.cutoutBlockSheet()),
        null,
        body,
        1F,
        1F,
        1F,
        light,
        OverlayTexture.NO_OVERLAY,
        ModelData.EMPTY,
        RenderType.cutout());
    BakedModel glass = models.getModel(wholeModel(machine.type(), "_glass"));
    // getModel hands back the missing model for an unknown id, so a type without a glass model
    // skips the translucent pass.
    if (glass != models.getMissingModel()) {
      renderer.renderModel(
          poseStack.last(),
          buffers.getBuffer(Sheets.translucentCullBlockSheet()),
          null,
          glass,
          1F,
          1F,
          1F,
          light,
          OverlayTexture.NO_OVERLAY,
          ModelData.EMPTY,
          RenderType.translucent());
    }
    poseStack.popPose();
  }

  private static float overhang(int blocks) {
    return Math.max(0, blocks - 4);
  }

  /** The crystal tower: a turning ingot pulled slowly up from the melt. */
  private static void tower(
      MachineBlockEntity machine, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
    Direction back =
        machine.getBlockState().getValue(MachineBlock.FACING).getOpposite();
    // progress climbs from 0 to 1 every 1200 ticks; at time 600 it is 0.5.
    float time = machine.getLevel().getGameTime() + partialTick;
    float progress = (time % 1200F) / 1200F; // ≈ one minute per crystal

    poseStack.pushPose();
    // One block behind the controller and one block up.
    poseStack.translate(0.5 + back.getStepX(), 1.0, 0.5 + back.getStepZ());
    VertexConsumer out = buffers.getBuffer(RenderType.lightning());

    // The melt pool glowing in the opening, with a lighter core.
    float glow = 0.02F * Mth.sin(time * 0.9F);
    box(out, poseStack.last().pose(), -0.36F, 0F, -0.36F, 0.36F, 0.05F + glow, 0.36F, 255, 170, 60, 230);
    box(out, poseStack.last().pose(), -0.22F, 0F, -0.22F, 0.22F, 0.08F + glow, 0.22F, 255, 240, 190, 240);

    // Applied after the melt boxes, so only the seed bar, ingot and neck spin, by 0.08 radians per
    // tick.
    poseStack.mulPose(Axis.YP.rotation(time * 0.08F));

    // The pulled ingot, growing longer over each cycle.
    float grow = 0.25F + 1.5F * progress;
    Matrix4f pose = poseStack.last().pose();
    // The seed bar held by the puller.
    box(out, pose, -0.025F, 0.1F + grow, -0.025F, 0.025F, 2.0F, 0.025F, 150, 160, 175, 255);
    // The ingot, hottest at the melt interface and cooling as it rises.
    float hot = 0.1F + grow * 0.3F;
    float warm = 0.1F + grow * 0.65F;
    box(out, pose, -0.13F, 0.1F, -0.13F, 0.13F, hot, 0.13F, 255, 236, 170, 255);
    box(out, pose, -0.13F, hot, -0.13F, 0.13F, warm, 0.13F, 255, 150, 60, 255);
    box(out, pose, -0.13F, warm, -0.13F, 0.13F, 0.1F + grow, 0.13F, 170, 80, 60, 255);
    // The narrower neck joining the ingot to the seed bar.
    box(out, pose, -0.07F, 0.1F + grow, -0.07F, 0.07F, 0.16F + grow, 0.07F, 150, 90, 80, 255);

    poseStack.popPose();
  }

  /** The packaging line: carriers ride the belt while the pick-and-place heads cycle. */
  private void line(MachineBlockEntity machine, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
    Direction front = machine.getBlockState().getValue(MachineBlock.FACING);
    Direction back = front.getOpposite();
    Direction right = front.getCounterClockWise();
    float time = machine.getLevel().getGameTime() + partialTick;
    float dirX = right.getStepX();
    float dirZ = right.getStepZ();

    poseStack.pushPose();
    // Origin is the centre of the block behind the controller at its floor; belt heights below are
    // measured from there.
    poseStack.translate(0.5 + back.getStepX(), 0, 0.5 + back.getStepZ());
    VertexConsumer out = buffers.getBuffer(RenderType.lightning());
    Matrix4f pose = poseStack.last().pose();

    // Four carriers cycling along the belt, each a dark base with a gold die on top.
    float deckY = 1.225F;
    for (int i = 0; i < 4; i++) {
      // Each carrier runs from -1 to 3 along the belt every 160 ticks, offset by a quarter cycle.
      // At time 40 carrier 0 sits at 0 and carrier 1 at 1; on wrapping, a carrier jumps back to
      // -1.
      float along = -1 + 4 * (((time / 160F) + i / 4F) % 1F);
      float carrierX = dirX * along;
      float carrierZ = dirZ * along;
      box(out, pose, carrierX - 0.07F, deckY, carrierZ - 0.07F, carrierX + 0.07F, 1.26F, carrierZ + 0.07F, 28, 30, 36, 255);
      box(out, pose, carrierX - 0.05F, 1.26F, carrierZ - 0.05F, carrierX + 0.05F, 1.27F, carrierZ + 0.05F, 214, 172, 84, 255);
    }

    // Two pick-and-place heads dipping in turn, half a cycle apart: an arm with a head on top.
    for (int head = 0; head < 2; head++) {
      // Head offsets along the belt; the second head's phase of π makes the two dip alternately.
      float headX = head == 0 ? 0.15F : -0.225F;
      // Negative sine values are cut to zero, so each head rests at the top for half its cycle.
      float cycle = Math.max(0F, Mth.sin(time * 0.3F + head * 3.1415927F));
      float nozzle = 0.17F * cycle;
      // Subtracting the back step shifts both heads 0.24 toward the front.
      float hx = dirX * headX - back.getStepX() * 0.24F;
      float hz = dirZ * headX - back.getStepZ() * 0.24F;
      // armY falls from 1.46 to 1.29 at full dip; the arm hangs 0.21 below it and the wider cap
      // sits at its top.
      float armY = 1.46F - nozzle;
      box(out, pose, hx - 0.02F, armY - 0.21F, hz - 0.02F, hx + 0.02F, armY, hz + 0.02F, 225, 228, 234, 255);
      box(out, pose, hx - 0.045F, armY - 0.02F, hz - 0.045F, hx + 0.045F, armY + 0.04F, hz + 0.045F, 90, 96, 104, 255);
    }

    // A wafer sliding back and forth near the start of the belt.
    float travel = Mth.clamp(0.5F - 0.65F * Mth.cos(time * 0.05F), 0, 1);
    float waferAlong = -2 + travel;
    poseStack.translate(dirX * waferAlong, 1.237F, dirZ * waferAlong);
    poseStack.mulPose(Axis.XP.rotationDegrees(90F));
    poseStack.scale(0.45F, 0.45F, 0.45F);
    items.renderStatic(
        WAFER,
        ItemDisplayContext.FIXED,
        15728880,
        OverlayTexture.NO_OVERLAY,
        poseStack,
        buffers,
        machine.getLevel(),
        0);
    poseStack.popPose();
  }

  /**
   * Axis-aligned box with (x1,y1,z1) as the low corner and (x2,y2,z2) as the high one; it emits
   * six quads in the order z1, z2, x1, x2, top and bottom faces.
   */
  private static void box(
      VertexConsumer out, Matrix4f pose, float x1, float y1, float z1, float x2, float y2, float z2,
      int r, int g, int b, int a) {
    quad(out, pose, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, a);
    quad(out, pose, x2, y1, z2, x2, y2, z2, x1, y2, z2, x1, y1, z2, r, g, b, a);
    quad(out, pose, x1, y1, z2, x1, y2, z2, x1, y2, z1, x1, y1, z1, r, g, b, a);
    quad(out, pose, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, a);
    quad(out, pose, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, r, g, b, a);
    quad(out, pose, x1, y1, z2, x1, y1, z1, x2, y1, z1, x2, y1, z2, r, g, b, a);
  }

  private static void quad(
      VertexConsumer out, Matrix4f pose, float ax, float ay, float az, float bx, float by, float bz,
      float cx, float cy, float cz, float dx, float dy, float dz, int r, int g, int b, int a) {
    // Each vertex gets only a position transformed by pose and a colour, in the order given, so
    // the caller's order sets each face's winding.
    out.addVertex(pose, ax, ay, az).setColor(r, g, b, a);
    out.addVertex(pose, bx, by, bz).setColor(r, g, b, a);
    out.addVertex(pose, cx, cy, cz).setColor(r, g, b, a);
    out.addVertex(pose, dx, dy, dz).setColor(r, g, b, a);
  }

  public int getViewDistance() {
    // A fixed 256-block distance, whatever the machine type.
    return 256;
  }

  @Override
  public AABB getRenderBoundingBox(MachineBlockEntity machine) {
    // Starts as the controller's single block; for a type with a structure it grows five blocks on
    // every side, an 11-block cube around the controller.
    AABB box = new AABB(machine.getBlockPos());
    // Formed structures draw well beyond the controller block.
    return Structures.of(machine.type()) != null ? box.inflate(5) : box;
  }
}

package com.obnerel.chipfoundry.deko;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A decoration block. <em>Floor</em> pieces stand on the ground; <em>wall</em> pieces
 * hang on the block behind them. The shapes come from the catalogue piece, one per
 * facing and placement.
 */
public class DekoBlock extends HorizontalDirectionalBlock {
  /** True: hung on the block behind it (opposite FACING); false: stands on the floor. */
  public static final BooleanProperty WALL = BooleanProperty.create("wall");

  private final DekoCatalog.Piece piece;
  private final MapCodec<DekoBlock> codec;
  /**
   * 8 = 4 horizontal facings x 2 placements. They are filled once, so getShape is a plain lookup.
   */
  private final VoxelShape[] shapes = new VoxelShape[8]; // (facing, wall) per horizontal dir

  public DekoBlock(DekoCatalog.Piece piece, BlockBehaviour.Properties properties) {
    super(properties);
    this.piece = piece;
    // The codec rebuilds a block for the same piece from the decoded properties.
    this.codec = simpleCodec(p -> new DekoBlock(piece, p));
    for (Direction d : Direction.Plane.HORIZONTAL) {
      shapes[index(d, false)] = piece.shape("boden", d);
      shapes[index(d, true)] = piece.shape("wand", d);
    }
    registerDefaultState(stateDefinition.any()
      .setValue(FACING, Direction.NORTH)
      .setValue(WALL, !piece.stands()));
  }

  public DekoCatalog.Piece piece() {
    return piece;
  }

  private static int index(Direction facing, boolean wall) {
    // get2DDataValue is 0..3, so indices run 0..7. For example, NORTH (2) on a wall gives 5.
    return facing.get2DDataValue() * 2 + (wall ? 1 : 0);
  }

  @Override
  protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
    return codec;
  }

  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    // WALL must be declared here, or setting it on a state throws.
    builder.add(FACING, WALL);
  }

  @Override
  public BlockState getStateForPlacement(BlockPlaceContext context) {
    LevelReader level = context.getLevel();
    BlockPos pos = context.getClickedPos();
    Direction face = context.getClickedFace();
    // On a side face FACING points away from the clicked block, which then sits behind the piece
    // as its wall.
    if (piece.hangs() && face.getAxis().isHorizontal()) {
      BlockState wall = defaultBlockState().setValue(FACING, face).setValue(WALL, true);
      if (wall.canSurvive(level, pos)) return wall;
    }
    if (piece.stands()) {
      // Floor pieces face the player.
      return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite()).setValue(WALL, false);
    }
    // A piece that cannot stand tries the walls in the order the player looks at them.
    for (Direction dir : context.getNearestLookingDirections()) {
      if (dir.getAxis().isHorizontal()) {
        BlockState wall = defaultBlockState().setValue(FACING, dir.getOpposite()).setValue(WALL, true);
        if (wall.canSurvive(level, pos)) return wall;
      }
    }
    // Returning null refuses the placement.
    return null;
  }

  @Override
  protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
    // Floor pieces need no support.
    if (!state.getValue(WALL)) return true;
    Direction facing = state.getValue(FACING);
    // This is the same block getStateForPlacement treats as the wall, opposite FACING.
    BlockPos wallPos = pos.relative(facing.getOpposite());
    // A hanging piece needs a sturdy face on the block behind it.
    return level.getBlockState(wallPos).isFaceSturdy(level, wallPos, facing);
  }

  @Override
  protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                   BlockPos pos, BlockPos neighborPos) {
    // Only an update from the supporting side can knock a hanging piece off.
    if (state.getValue(WALL) && direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) {
      return Blocks.AIR.defaultBlockState(); // the wall went away; the piece falls off
    }
    return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
  }

  @Override
  protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return shapes[index(state.getValue(FACING), state.getValue(WALL))];
  }
}

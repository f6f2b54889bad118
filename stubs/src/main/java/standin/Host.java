// The stand-in host: loads the mod as NeoForge would, runs one world, and plays one player in it.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import org.slf4j.Logger;

public final class Host {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceManager RESOURCES = new ResourceManager() {
    };
    @Nullable
    private static Host current;

    private final Path gameDir;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final List<ModContainer> containers = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    private final Map<ResourceLocation, JsonObject> lootTables = new HashMap<>();
    private final Set<Class<?>> scanned = new LinkedHashSet<>();
    private World world;
    @Nullable
    private Jei jei;
    @Nullable
    private Jade jade;
    private ServerLevel level;
    private ServerPlayer player;
    private int nextContainerId = 1;

    private Host(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static Host get() {
        if (current == null) {
            throw new IllegalStateException("The host has not booted");
        }
        return current;
    }

    /** Boots with the mods and game folder named by the system properties standin.mods and standin.gamedir. */
    public static Host boot() {
        String mods = System.getProperty("standin.mods", "");
        return boot(Path.of(System.getProperty("standin.gamedir", "run")),
                Arrays.stream(mods.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    /** Loads every mod on the classpath, marks the named other mods as loaded, and opens a fresh world. Once per process. */
    public static Host boot(Path gameDir, String... otherMods) {
        if (current != null) {
            throw new IllegalStateException("The host boots once per process");
        }
        Host host = new Host(gameDir);
        current = host;
        host.load(Set.of(otherMods));
        return host;
    }

    private void load(Set<String> otherMods) {
        // Vanilla content first, as the game's bootstrap does.
        Objects.touch(Blocks.AIR, Items.AIR, Fluids.EMPTY);
        Path root = modRoot();
        Set<String> modIds = readModIds(root);
        Set<String> loaded = new HashSet<>(modIds);
        loaded.addAll(otherMods);
        ModList.set(loaded);
        scan(root);
        for (String modId : modIds) {
            ModContainer container = new ModContainer(modId, modBus);
            containers.add(container);
            for (Class<?> entry : annotated(Mod.class)) {
                Mod mod = entry.getAnnotation(Mod.class);
                if (mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    construct(entry, container);
                }
            }
        }
        for (Class<?> subscriber : annotated(EventBusSubscriber.class)) {
            if (Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
                subscribe(subscriber);
            }
        }
        for (ResourceKey<?> key : BuiltInRegistries.keys()) {
            modBus.post(new RegisterEvent(cast(key)));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        registerClient();
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                config.load(gameDir.resolve("config"));
            }
        }
        Language.load(namespaces("assets"));
        reloadListeners.addAll(NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners());
        loadData();
        if (ModList.get().isLoaded("jade")) {
            jade = new Jade(plugins(WailaPlugin.class, IWailaPlugin.class));
        }
        newWorld();
        LOGGER.info("Loaded {}", modIds);
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<? extends Registry<?>> cast(ResourceKey<?> key) {
        return (ResourceKey<? extends Registry<?>>) key;
    }

    /** The classpath folder that holds the mod descriptor. */
    private static Path modRoot() {
        URL descriptor = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (descriptor == null || !descriptor.getProtocol().equals("file")) {
            throw new IllegalStateException("No mod descriptor in a classpath folder");
        }
        try {
            return Path.of(descriptor.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> readModIds(Path root) {
        try {
            Config toml = new TomlParser().parse(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
            Set<String> ids = new LinkedHashSet<>();
            List<Config> mods = toml.get("mods");
            mods.forEach(mod -> ids.add(mod.get("modId")));
            return ids;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Finds the classes that carry a loader annotation, by the annotation's name in their class files. */
    private void scan(Path root) {
        List<String> markers = List.of(Mod.class, EventBusSubscriber.class, JeiPlugin.class, WailaPlugin.class).stream()
                .map(type -> "L" + type.getName().replace('.', '/') + ";").toList();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (markers.stream().anyMatch(bytes::contains)) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    scanned.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            Host.class.getClassLoader()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Class<?>> annotated(Class<? extends java.lang.annotation.Annotation> annotation) {
        return scanned.stream().filter(type -> type.isAnnotationPresent(annotation)).toList();
    }

    /** Calls the entry class's constructor with the bus, container and side it asks for. */
    private void construct(Class<?> entry, ModContainer container) {
        try {
            Constructor<?> constructor = entry.getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type ->
                    type == IEventBus.class ? modBus : type == ModContainer.class ? container
                            : type == Dist.class ? Dist.CLIENT : null).toArray();
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod construction failed: " + entry.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers each static @SubscribeEvent method on the subscriber's bus, which refuses events of the other bus. */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> subscriber) {
        IEventBus bus = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            };
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, listener);
        }
    }

    private static Set<String> namespaces(String folder) {
        Set<String> found = new LinkedHashSet<>(List.of("minecraft"));
        Resources.list(folder).keySet().forEach(path -> found.add(path.split("/")[1]));
        return found;
    }

    /** Reads tags, recipes and loot tables from data/, as a data reload does. */
    private void loadData() {
        Map<String, String> data = Resources.list("data");
        bindTags(data, "block", BuiltInRegistries.BLOCK);
        bindTags(data, "item", BuiltInRegistries.ITEM);
        bindTags(data, "fluid", BuiltInRegistries.FLUID);
        Map<ResourceLocation, String> recipeFiles = new HashMap<>();
        lootTables.clear();
        data.forEach((path, text) -> {
            String[] parts = path.split("/", 4);
            if (parts.length == 4 && path.endsWith(".json")) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1],
                        parts[3].substring(0, parts[3].length() - ".json".length()));
                if (parts[2].equals("recipe")) {
                    recipeFiles.put(id, text);
                } else if (parts[2].equals("loot_table")) {
                    lootTables.put(id, JsonParser.parseString(text).getAsJsonObject());
                }
            }
        });
        recipes.apply(recipeFiles);
    }

    private static <T> void bindTags(Map<String, String> data, String kind, Registry<T> registry) {
        Map<ResourceLocation, JsonObject> files = new HashMap<>();
        data.forEach((path, text) -> {
            String[] parts = path.split("/", 5);
            if (parts.length == 5 && parts[2].equals("tags") && parts[3].equals(kind) && path.endsWith(".json")) {
                files.put(ResourceLocation.fromNamespaceAndPath(parts[1],
                        parts[4].substring(0, parts[4].length() - ".json".length())), JsonParser.parseString(text).getAsJsonObject());
            }
        });
        Map<TagKey<T>, Set<T>> tags = new HashMap<>();
        for (ResourceLocation id : files.keySet()) {
            tags.put(TagKey.create(registry.key(), id), members(id, files, registry, new HashSet<>()));
        }
        registry.bindTags(tags);
    }

    private static <T> Set<T> members(ResourceLocation tag, Map<ResourceLocation, JsonObject> files, Registry<T> registry,
                                      Set<ResourceLocation> seen) {
        Set<T> members = new LinkedHashSet<>();
        if (!seen.add(tag) || !files.containsKey(tag)) {
            return members;
        }
        for (JsonElement value : files.get(tag).getAsJsonArray("values")) {
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (entry.startsWith("#")) {
                members.addAll(members(ResourceLocation.parse(entry.substring(1)), files, registry, seen));
            } else if (registry.containsKey(ResourceLocation.parse(entry))) {
                members.add(registry.get(ResourceLocation.parse(entry)));
            } else {
                LOGGER.error("Tag {} names an unknown entry {}", tag, entry);
            }
        }
        return members;
    }

    /** Reloads tags, recipes and loot tables, then runs the reload listeners the mods added. */
    public void reload() {
        loadData();
        reloadListeners.forEach(listener -> listener.reload(RESOURCES));
    }

    /** Makes one of each class that carries a plugin annotation, as JEI and Jade find their plugins. */
    private <T> List<T> plugins(Class<? extends java.lang.annotation.Annotation> annotation, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (Class<?> plugin : annotated(annotation)) {
            try {
                plugins.add(type.cast(plugin.getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return plugins;
    }

    /** JEI's runtime for the current world, built on first use as JEI does when the client joins; only with jei loaded. */
    public Jei jei() {
        if (!ModList.get().isLoaded("jei")) {
            throw new IllegalStateException("JEI is not loaded");
        }
        if (jei == null) {
            client();
            jei = new Jei(plugins(JeiPlugin.class, IModPlugin.class));
        }
        return jei;
    }

    /** Jade's tooltip lines for the block at pos, aimed at its face from the client; only with jade loaded. */
    public List<Component> jade(BlockPos pos, Direction face) {
        if (jade == null) {
            throw new IllegalStateException("Jade is not loaded");
        }
        return jade.tooltip(client().level, level, pos, face);
    }

    /** Throws away the world and opens a fresh one with the player in it. */
    public void newWorld() {
        if (jei != null) {
            jei.close();
            jei = null;
        }
        world = new World(recipes, lootTables);
        level = new ServerLevel(world);
        player = new ServerPlayer(level, "Player");
        player.setPos(0.5, 0, 0.5);
        level.addFreshEntity(player);
    }

    public IEventBus modBus() {
        return modBus;
    }

    public List<ModContainer> containers() {
        return containers;
    }

    public Path gameDir() {
        return gameDir;
    }

    public RecipeManager recipes() {
        return recipes;
    }

    public World world() {
        return world;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** The player, standing where it is and facing {@code facing}, uses the stack against {@code face} of the block at {@code against}. */
    public InteractionResult place(ItemStack stack, BlockPos against, Direction face, Direction facing) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setYRot(facing.getAxis().isHorizontal() ? facing.toYRot() : player.getYRot());
        player.setXRot(facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0);
        return stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit(against, face)));
    }

    /** The player uses the block at pos with what it holds in its main hand: the item first, then the bare hand. */
    public InteractionResult use(BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty()) {
            ItemInteractionResult result = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit(pos, face));
            if (result != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                return result.result();
            }
        }
        return state.useWithoutItem(level, player, hit(pos, face));
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5), face, pos, false);
    }

    /** Runs n server ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
        }
    }

    /** The player breaks the block at pos with a pickaxe; what its loot table names drops. */
    public boolean breakBlock(BlockPos pos) {
        return level.destroyBlock(pos, true);
    }

    /** Unloads the server level, as leaving the world does. */
    public void unloadLevel() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    /** Stops the server once its levels are gone. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** What the world would write for the block entity at pos. */
    public CompoundTag save(BlockPos pos) {
        return level.getBlockEntity(pos).saveWithFullMetadata(level.registryAccess());
    }

    /** Replaces the block entity at pos by a new one read from the tag, as loading a saved world does. */
    public BlockEntity load(BlockPos pos, CompoundTag tag) {
        BlockState state = level.getBlockState(pos);
        BlockEntity loaded = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
        loaded.loadWithComponents(tag, level.registryAccess());
        level.setBlockEntity(loaded);
        return loaded;
    }

    /** The items a creative tab lists now, as the inventory screen would build them. */
    public List<ItemStack> tab(ResourceLocation id) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
        if (tab == null) {
            throw new IllegalArgumentException("No creative tab " + id);
        }
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        return List.copyOf(tab.getDisplayItems());
    }

    /** Called by ServerPlayer.openMenu: the server's menu from the provider. */
    public void openMenu(ServerPlayer by, MenuProvider provider, BlockPos pos) {
        AbstractContainerMenu menu = provider.createMenu(nextContainerId++, by.getInventory(), by);
        if (menu != null) {
            by.containerMenu = menu;
            openScreen(menu, provider, pos);
        }
    }

    // ---- The client (stand-in Minecraft): registration, the client's view of the world, screens, rendering, sounds. ----
    private final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> screens = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> renderers = new HashMap<>();

    /** Posts the client registration events; each reload then tells the client of new recipes. */
    private void registerClient() {
        screens.putAll(modBus.post(new RegisterMenuScreensEvent()).screens);
        renderers.putAll(modBus.post(new EntityRenderersEvent.RegisterRenderers()).blockEntities);
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new RegisterClientExtensionsEvent());
        reloadListeners.add(manager -> NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent()));
    }

    /** The client, joined to the current world (a client level over it, a local player sharing the inventory) and at the player's place. */
    public Minecraft client() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.world() != world) {
            mc.level = new ClientLevel(world);
            mc.player = new LocalPlayer(mc.level, player);
            mc.gameMode = new MultiPlayerGameMode(player);
            mc.screen = null;
        }
        mc.player.setPos(player.getX(), player.getY(), player.getZ());
        return mc;
    }

    /** The client leaves the world. */
    public void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Minecraft mc = Minecraft.getInstance();
        mc.level = null;
        mc.player = null;
        mc.gameMode = null;
        mc.screen = null;
    }

    /** The client's menu from the menu type, with the position in the buffer, and the screen bound to the type. */
    @SuppressWarnings("unchecked")
    private void openScreen(AbstractContainerMenu server, MenuProvider provider, BlockPos pos) {
        Minecraft mc = client();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeBlockPos(pos);
        AbstractContainerMenu menu = server.getType().create(server.containerId, mc.player.getInventory(), buffer);
        mc.player.containerMenu = menu;
        mc.screen = ((RegisterMenuScreensEvent.ScreenConstructor<AbstractContainerMenu, ?>) screens.get(server.getType()))
                .create(menu, mc.player.getInventory(), provider.getDisplayName());
        mc.screen.init(mc, 427, 240);
        sync();
    }

    /** Copies the server menu's data slots to the client's, as shorts, as the game's sync does. */
    private void sync() {
        AbstractContainerMenu server = player.containerMenu, menu = client().player.containerMenu;
        if (server != null && menu != null && server.containerId == menu.containerId) {
            for (int d = 0; d < server.dataSlots.size(); d++) {
                for (int i = 0; i < server.dataSlots.get(d).getCount(); i++) {
                    menu.dataSlots.get(d).set(i, (short) server.dataSlots.get(d).get(i));
                }
            }
        }
    }

    /** Renders the open screen with the mouse at (x, y), and saves it as a PNG when a file is given. */
    public GuiGraphics render(int mouseX, int mouseY, @Nullable Path png) {
        sync();
        Minecraft mc = client();
        GuiGraphics graphics = new GuiGraphics(mc.screen.width, mc.screen.height);
        mc.screen.render(graphics, mouseX, mouseY, 0);
        try {
            if (png != null) {
                Files.createDirectories(png.toAbsolutePath().getParent());
                ImageIO.write(graphics.image, "png", png.toFile());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return graphics;
    }

    /** A mouse click on the open screen; true if the screen took it. */
    public boolean click(int mouseX, int mouseY, int button) {
        boolean taken = client().screen.mouseClicked(mouseX, mouseY, button);
        sync();
        return taken;
    }

    /** Runs n ticks with the client: the server tick, then animateTick for blocks (with block entities) near the player, then the sounds. */
    public void tickClient(int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
            Minecraft mc = client();
            for (BlockEntity blockEntity : world.blockEntities()) {
                BlockPos pos = blockEntity.getBlockPos();
                BlockState state = mc.level.getBlockState(pos);
                if (mc.player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 32 * 32) {
                    state.getBlock().animateTick(state, mc.level, pos, mc.level.random);
                }
            }
            mc.getSoundManager().tick();
        }
    }

    /** Renders the block entity at pos with its registered renderer: the vertices written, by render type. */
    public Map<RenderType, Integer> renderBlockEntity(BlockPos pos) {
        Map<RenderType, Integer> vertices = new LinkedHashMap<>();
        renderVertices(pos).forEach((type, positions) -> vertices.put(type, positions.size()));
        return vertices;
    }

    /** Where each vertex of a block entity's rendering lands, by render type, in drawing order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<RenderType, List<Vector3f>> renderVertices(BlockPos pos) {
        Minecraft mc = client();
        BlockEntity blockEntity = mc.level.getBlockEntity(pos);
        BlockEntityRendererProvider provider = renderers.get(blockEntity.getType());
        Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();
        if (provider != null) {
            provider.create(new BlockEntityRendererProvider.Context(mc.getItemRenderer())).render(blockEntity, 0, new PoseStack(),
                    type -> buffers.computeIfAbsent(type, t -> new VertexConsumer()), LightTexture.pack(15, 15), OverlayTexture.NO_OVERLAY);
        }
        Map<RenderType, List<Vector3f>> positions = new LinkedHashMap<>();
        buffers.forEach((type, buffer) -> positions.put(type, buffer.positions()));
        return positions;
    }
    // ---- end of the client ----

    private static final class Objects {
        private Objects() {}

        static void touch(Object... loaded) {
        }
    }
}

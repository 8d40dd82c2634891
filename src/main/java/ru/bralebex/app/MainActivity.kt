/*
 * Hosts the app's single activity. It turns launch and new intents into Compose state: a chat to
 * open, an incoming share, and an app link. It then renders BralebexApp, which shows either the
 * sign-in flow or the signed-in screens, both backed by one BralebexVm. A chat request or link is
 * held until vm.signedIn is true, handed to the model, and then cleared through its consumed
 * callback. The pending link is also mirrored in shared preferences, so an unconsumed one is
 * restored on the next onCreate. Dialogs for errors, invites, updates and public cards are drawn
 * over either root, and onStart/onStop toggle BralebexRuntime.foreground.
 */
package ru.bralebex.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.bralebex.app.data.SmsCodeEvents
import ru.bralebex.app.ui.BackToChatsAction
import ru.bralebex.app.ui.BralebexCallScreen
import ru.bralebex.app.ui.ChatInfoScreen
import ru.bralebex.app.ui.ChatScreen
import ru.bralebex.app.ui.ChatsScreen
import ru.bralebex.app.ui.ChatsTabIcon
import ru.bralebex.app.ui.NewChatScreen
import ru.bralebex.app.ui.OpenNewChatAction
import ru.bralebex.app.ui.OpenProfileAction
import ru.bralebex.app.ui.OpenSettingsAction
import ru.bralebex.app.ui.ProfileScreen
import ru.bralebex.app.ui.SettingsScreen
import ru.bralebex.app.ui.chatsText
import ru.bralebex.app.ui.contactsIcon
import ru.bralebex.app.ui.contactsText
import ru.bralebex.app.ui.profileText
import ru.bralebex.app.ui.settingsIcon
import ru.bralebex.app.ui.settingsText
import ru.bralebex.app.data.BralebexNotifications
import ru.bralebex.app.data.BralebexRuntime
import ru.bralebex.app.data.configureBralebexImageLoader

class MainActivity : ComponentActivity() {
    /**
     * Compose state: values replaced in onNewIntent recompose BralebexApp with the new request.
     */
    private var requestedChatId by mutableStateOf<String?>(null)
    /**
     * Files from a SEND or SEND_MULTIPLE intent; empty means no share is pending. While it or
     * pendingSharedText is set, SignedInRoot shows only the chat picker.
     */
    private var pendingSharedUris by mutableStateOf<List<Uri>>(emptyList())
    /**
     * Trimmed shared text, null for none. It forms one share with pendingSharedUris, and
     * onConsumeExternalShare clears both together.
     */
    private var pendingSharedText by mutableStateOf<String?>(null)
    /**
     * A link already accepted by extractAppLink. It is stored under "pending" in preferences until
     * onAppLinkConsumed clears both the field and the stored copy.
     */
    private var pendingAppLink by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureBralebexImageLoader(this)
        BralebexNotifications.ensureChannels(this)
        // onStart calls schedule again right after this, and that second call is dropped if this
        // pass is still running.
        CacheMaintenanceRunner.schedule(this)
        // A chat to open can arrive under the "chat_id" extra; this is null for any other launch.
        requestedChatId = intent?.getStringExtra("chat_id")
        pendingSharedUris = extractSharedUris(intent)
        pendingSharedText = extractSharedText(intent)
        // A link in this intent wins; otherwise a link saved by an earlier launch and never
        // consumed is restored. An example is a link opened while signed out before the process
        // ended.
        pendingAppLink = extractAppLink(intent) ?: loadPendingAppLink(this)
        // Writing back even a restored link keeps the stored copy until it is consumed.
        pendingAppLink?.let { savePendingAppLink(this, it) }
        // Runs as soon as the id arrives, before sign-in is known.
        requestedChatId?.let { BralebexNotifications.clearChat(this, it) }
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = migBlue)) {
                // Each consumed callback writes snapshot state, which recomposes this content so
                // the matching LaunchedEffect sees null and stays idle.
                BralebexApp(
                    requestedChatId = requestedChatId,
                    onRequestedChatConsumed = { requestedChatId = null },
                    externalSharedUris = pendingSharedUris,
                    externalSharedText = pendingSharedText,
                    onConsumeExternalShare = { pendingSharedUris = emptyList(); pendingSharedText = null },
                    pendingAppLink = pendingAppLink,
                    onAppLinkConsumed = { pendingAppLink = null; clearPendingAppLink(this) },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of the activity's intent return this one rather than the
        // launch intent.
        setIntent(intent)
        // Replaced on every new intent, so an intent without the extra resets the request to null.
        requestedChatId = intent.getStringExtra("chat_id")
        // Only a share intent replaces the pending share. Any other intent, such as a VIEW link,
        // leaves an unconsumed share in place.
        if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            pendingSharedUris = extractSharedUris(intent)
            pendingSharedText = extractSharedText(intent)
        }
        // Only a link that passes extractAppLink replaces the pending one; otherwise the earlier
        // pending link stays.
        extractAppLink(intent)?.let { pendingAppLink = it; savePendingAppLink(this, it) }
        requestedChatId?.let { BralebexNotifications.clearChat(this, it) }
    }

    override fun onStart() {
        super.onStart()
        // Stays true from onStart to onStop of this activity.
        BralebexRuntime.foreground = true
        // Each return to the foreground asks for another maintenance pass; the call is ignored
        // while one is running.
        CacheMaintenanceRunner.schedule(this)
    }

    override fun onStop() {
        // Cleared before super.onStop, mirroring onStart, which sets it after super.onStart.
        BralebexRuntime.foreground = false
        super.onStop()
    }
}

/** The brand blue: theme primary and accent. */
val migBlue = Color(0xFF2FAAE3)

/** The files shared into the app: one EXTRA_STREAM for SEND, the list for SEND_MULTIPLE. */
fun extractSharedUris(intent: Intent?): List<Uri> = when (intent?.action) {
    // API 33 added the typed getParcelableExtra, and older versions use the untyped deprecated
    // call. A missing stream gives an empty list through listOfNotNull.
    Intent.ACTION_SEND -> listOfNotNull(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra(Intent.EXTRA_STREAM),
    )
    // A missing extra gives null, which orEmpty turns into an empty list.
    Intent.ACTION_SEND_MULTIPLE -> (
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
        ).orEmpty()
    else -> emptyList()
}

/** The text shared into the app, trimmed; blank is none. */
fun extractSharedText(intent: Intent?): String? =
    if (intent?.action == Intent.ACTION_SEND || intent?.action == Intent.ACTION_SEND_MULTIPLE) {
        // For example, "  hi  " becomes "hi", while "   " or a missing EXTRA_TEXT gives null.
        intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()?.trim()?.takeIf { it.isNotBlank() }
    } else null

/** An app link that opened the app (a VIEW of a link under BuildConfig.INVITE_URL), else null. */
fun extractAppLink(intent: Intent?): String? {
    // Only VIEW intents can carry a link; SEND and plain launches return null here.
    if (intent?.action != Intent.ACTION_VIEW) return null
    val link = intent.data?.toString() ?: return null
    // The raw string is returned unchanged, but only when parseAppLink returns non-null for it. A
    // VIEW of any other URL yields null.
    return link.takeIf { parseAppLink(it) != null }
}

/**
 * A private preferences file holding at most one pending link, under the key "pending".
 */
private fun appLinkPrefs(context: Context) = context.getSharedPreferences("bralebex_app_link", Context.MODE_PRIVATE)

fun savePendingAppLink(context: Context, link: String) {
    // apply() updates the in-memory copy at once and writes to disk in the background, so a
    // following loadPendingAppLink already sees the link.
    appLinkPrefs(context).edit().putString("pending", link).apply()
}

/**
 * Null when nothing is saved or after clearPendingAppLink.
 */
fun loadPendingAppLink(context: Context): String? = appLinkPrefs(context).getString("pending", null)

fun clearPendingAppLink(context: Context) {
    appLinkPrefs(context).edit().remove("pending").apply()
}

/**
 * Each pending input comes with a consumed callback that the caller must use to clear it.
 * Otherwise the keyed effects below would act on it again whenever vm.signedIn turns true again,
 * for example after signing out and back in.
 */
@Composable
fun BralebexApp(
    requestedChatId: String?,
    onRequestedChatConsumed: () -> Unit,
    externalSharedUris: List<Uri>,
    externalSharedText: String?,
    onConsumeExternalShare: () -> Unit,
    pendingAppLink: String?,
    onAppLinkConsumed: () -> Unit,
) {
    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so the same model
    // survives recomposition and configuration changes.
    val vm: BralebexVm = viewModel()
    val context = LocalContext.current
    // This call runs on every recomposition of BralebexApp, not only the first.
    vm.init(context)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a different owner gets its observer removed and a fresh one added.
    DisposableEffect(lifecycleOwner) {
        // Only ON_START and ON_STOP reach the model; every other event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> vm.onAppForegrounded(context)
                Lifecycle.Event.ON_STOP -> vm.onAppBackgrounded()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect result, so dispose() removes the observer when BralebexApp leaves
        // composition or the owner changes.
        LifecycleObserverDisposer(lifecycleOwner, observer)
    }
    // Re-runs when either key changes. A chat requested while signed out waits here and opens once
    // signedIn becomes true.
    LaunchedEffect(requestedChatId, vm.signedIn) {
        if (requestedChatId != null && vm.signedIn) {
            vm.openChatById(requestedChatId)
            // Clearing the request stops a later sign-in from reopening the same chat.
            onRequestedChatConsumed()
        }
    }
    // A link waits for the sign-in: the card's write and join need a session.
    LaunchedEffect(pendingAppLink, vm.signedIn) {
        if (pendingAppLink != null && vm.signedIn) {
            vm.openAppLink(pendingAppLink)
            // Clears both the state field and the copy saved in preferences.
            onAppLinkConsumed()
        }
    }
    Surface(Modifier.fillMaxSize()) {
        // vm.signedIn alone decides which root shows; the auth flow has no navigation of its own.
        if (vm.signedIn) {
            SignedInRoot(vm, externalSharedUris, externalSharedText, onConsumeExternalShare)
        } else {
            AuthFlow(vm)
        }
    }
    // Placed outside the Surface branch, so error and update dialogs also show during sign-in.
    AppDialogs(vm)
}

/**
 * The open chat when there is one, else the root screens under the bottom navigation; a pending
 * share first picks its chat. The call screen lies over everything.
 */
@Composable
private fun SignedInRoot(vm: BralebexVm, sharedUris: List<Uri>, sharedText: String?, onShareConsumed: () -> Unit) {
    val context = LocalContext.current
    // Message notifications need this permission from Android 13; push registration reports it.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Keyed on Unit, so this asks once each time the signed-in root enters composition. It only
    // asks on API 33+ and only while the permission is not granted.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    Box(Modifier.fillMaxSize()) {
        when {
            // A pending share replaces the whole screen, even an open chat, with ChatsScreen
            // acting as a chat picker.
            sharedUris.isNotEmpty() || sharedText != null -> ChatsScreen(
                vm,
                onChatSelected = { chat ->
                    vm.open(chat)
                    if (sharedUris.isNotEmpty()) vm.sendAttachments(context, sharedUris, sharedText.orEmpty(), chat.id)
                    else vm.sendText(sharedText.orEmpty())
                    onShareConsumed()
                },
                onCancelPick = onShareConsumed,
            )
            // Checked before the plain chat case, so chat info takes precedence while a chat is
            // open.
            vm.currentChat != null && vm.chatInfoOpen -> ChatInfoScreen(vm)
            vm.currentChat != null -> ChatScreen(vm)
            else -> Scaffold(
                bottomBar = {
                    NavigationBar {
                        // Counts chats, not messages. For example, two unarchived chats with 5 and
                        // 2 unread plus an archived chat with 4 give a badge of 2, and 0 hides the
                        // badge.
                        val unread = vm.chats.count { it.unread > 0 && !it.archived }
                        NavigationBarItem(
                            selected = vm.screen == RootScreen.CHATS,
                            onClick = BackToChatsAction(vm),
                            icon = { BadgedBox({ if (unread > 0) Badge { Text(unread.toString()) } }) { ChatsTabIcon() } },
                            label = { chatsText() },
                        )
                        // Positional arguments here are selected, onClick and icon, as in the
                        // labelled item above.
                        NavigationBarItem(vm.screen == RootScreen.NEW_CHAT, OpenNewChatAction(vm), { contactsIcon() }, label = { contactsText() })
                        NavigationBarItem(vm.screen == RootScreen.SETTINGS, OpenSettingsAction(vm), { settingsIcon() }, label = { settingsText() })
                        NavigationBarItem(vm.screen == RootScreen.PROFILE, OpenProfileAction(vm), { Icon(Icons.Default.Person, null) }, label = { profileText() })
                    }
                },
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding)) {
                    // RootScreen picks the tab content; the same value also marks the selected
                    // navigation item.
                    when (vm.screen) {
                        RootScreen.CHATS -> ChatsScreen(vm)
                        RootScreen.NEW_CHAT -> NewChatScreen(vm)
                        RootScreen.SETTINGS -> SettingsScreen(vm)
                        RootScreen.PROFILE -> ProfileScreen(vm)
                    }
                }
            }
        }
        // Composed after the when inside the Box, so it is drawn on top of whichever screen is
        // chosen.
        BralebexCallScreen(vm)
    }
}

/** The dialogs that can show over any screen. */
@Composable
private fun AppDialogs(vm: BralebexVm) {
    val context = LocalContext.current
    // MainActivityLabels supplies the composable titles, texts and button contents used below.
    val labels = MainActivityLabels
    // Shown while vm.error is non-null; both dismiss and OK call consumeError.
    vm.error?.let { message ->
        AlertDialog(
            onDismissRequest = ConsumeErrorAction(vm),
            confirmButton = { TextButton(onClick = ConsumeErrorAction(vm), content = labels.ok) },
            text = { Text(message) },
        )
    }
    // The text is "name · phone", or just the phone when inviteCandidateName is null.
    vm.inviteCandidatePhone?.let { phone ->
        AlertDialog(
            onDismissRequest = DismissInviteCandidateAction(vm),
            title = labels.userNotFound,
            text = { Text(listOfNotNull(vm.inviteCandidateName, phone).joinToString(" · ")) },
            confirmButton = {
                TextButton(
                    onClick = {
                        val sms = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
                            .putExtra("sms_body", "Присоединяйтесь ко мне в Bralebex: ${BuildConfig.INVITE_URL}")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        runCatching { context.startActivity(sms) }
                        vm.dismissInviteCandidate()
                    },
                    content = labels.invite,
                )
            },
            dismissButton = { TextButton(onClick = DismissInviteCandidateAction(vm), content = labels.cancel) },
        )
    }
    // One dialog covers both offering the update and showing its download progress.
    vm.appUpdate?.let { update ->
        AlertDialog(
            onDismissRequest = DismissAppUpdateAction(vm),
            title = { Text("Bralebex ${update.version_name}") },
            text = {
                Column {
                    // Falls back to the fixed "new version available" text while the model has no
                    // status.
                    Text(vm.updateDownloadStatus ?: "Доступна новая версия")
                    if (vm.updateDownloading) {
                        val progress = vm.updateDownloadProgress
                        // Progress is a percentage, so 45 fills 0.45 of the bar. A negative value
                        // such as -1 switches to the indeterminate bar.
                        if (progress >= 0) LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
                        else LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 12.dp))
                    }
                }
            },
            confirmButton = {
                if (vm.updateDownloading) TextButton(onClick = { vm.cancelUpdateDownload(context) }, content = labels.cancelLoading)
                else TextButton(onClick = { vm.downloadAppUpdate(context) }, content = labels.download)
            },
            dismissButton = { TextButton(onClick = DismissAppUpdateAction(vm), content = labels.later) },
        )
    }
    // Shown while a downloaded package waits for install. Dismissing or "later" postpones it
    // instead of installing.
    if (vm.pendingInstallDownloadId != null) {
        AlertDialog(
            onDismissRequest = PostponeDownloadedUpdateAction(vm),
            title = labels.updateDownloaded,
            text = labels.apkDownloaded,
            confirmButton = { TextButton(onClick = { vm.installDownloadedUpdate(context) }, content = labels.install) },
            dismissButton = { TextButton(onClick = PostponeDownloadedUpdateAction(vm), content = labels.laterUpdate) },
        )
    }
    // The text is "@username" and a non-blank bio on separate lines; it is empty when both are
    // missing.
    vm.publicCardUser?.let { user ->
        AlertDialog(
            onDismissRequest = CloseUserCardAction(vm),
            title = { Text(userDisplayName(user)) },
            text = { Text(listOfNotNull(user.username?.let { "@$it" }, user.bio?.takeIf { it.isNotBlank() }).joinToString("\n")) },
            confirmButton = { TextButton(onClick = OpenUserCardChatAction(vm), content = labels.write) },
            dismissButton = { TextButton(onClick = CloseUserCardAction(vm), content = labels.close) },
        )
    }
    // Group name falls back to "Группа", and the member count line is always shown.
    vm.publicCardGroup?.let { group ->
        AlertDialog(
            onDismissRequest = CloseGroupCardAction(vm),
            title = { Text(group.name ?: "Группа") },
            text = { Text(listOfNotNull(group.description?.takeIf { it.isNotBlank() }, "Участников: ${group.members_count}").joinToString("\n")) },
            confirmButton = {
                TextButton(onClick = OpenOrJoinGroupCardAction(vm)) {
                    // "Открыть" when the group's id is already among vm.chats, otherwise
                    // "Вступить"; the same action handles both cases.
                    Text(if (vm.chats.any { it.id == group.id }) "Открыть" else "Вступить")
                }
            },
            dismissButton = { TextButton(onClick = CloseGroupCardAction(vm), content = labels.closeGroupCard) },
        )
    }
    if (vm.appLinkLoading) {
        // The dismiss request does nothing, so back presses and outside taps cannot close this
        // while a link is loading.
        Dialog(onDismissRequest = {}, content = labels.surfaceContent)
    }
}

/** Sign-in by password or SMS, and the three registration steps. */
@Composable
private fun AuthFlow(vm: BralebexVm) {
    val labels = MainActivityLabels
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ProvideTextStyle(MaterialTheme.typography.headlineMedium) { labels.appName() }
        if (vm.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Each branch's rememberSaveable fields survive rotation but are dropped when authScreen
        // moves to another branch.
        when (vm.authScreen) {
            AuthScreen.PASSWORD -> {
                var login by rememberSaveable { mutableStateOf("") }
                var password by rememberSaveable { mutableStateOf("") }
                AuthField(login, { login = it }, labels.phoneOrUsername)
                AuthField(password, { password = it }, labels.password, secret = true)
                Button({ vm.login(login, password) }, Modifier.fillMaxWidth(), enabled = !vm.busy) { Text("Войти") }
                // Moving to an SMS or registration screen also fetches a captcha, because their
                // submit button stays disabled until vm.captcha is non-null.
                TextButton({ vm.authScreen = AuthScreen.SMS_PHONE; vm.loadCaptcha() }, content = labels.loginBySms)
                TextButton({ vm.authScreen = AuthScreen.REGISTER_PHONE; vm.loadCaptcha() }, content = labels.createAccount)
            }
            AuthScreen.SMS_PHONE -> {
                var phone by rememberSaveable { mutableStateOf("") }
                var answer by rememberSaveable { mutableStateOf("") }
                AuthField(phone, { phone = it }, labels.phone, placeholder = labels.countryCode, keyboard = KeyboardType.Phone)
                CaptchaBlock(vm, answer, { answer = it }, labels.refreshImage, labels.captchaCode, labels.loadCaptcha)
                // Needs a loaded captcha as well as an idle model.
                Button({ vm.requestSmsLogin(phone, answer) }, Modifier.fillMaxWidth(), enabled = !vm.busy && vm.captcha != null) { Text("Получить код") }
                TextButton({ vm.authScreen = AuthScreen.PASSWORD }, content = labels.loginWithPassword)
                TextButton({ vm.authScreen = AuthScreen.REGISTER_PHONE; vm.loadCaptcha() }, content = labels.createAccountButton)
            }
            AuthScreen.SMS_CODE -> {
                // Held as a MutableState rather than a delegate, so the SMS handler can write a
                // received code into the same field.
                val code = rememberSaveable { mutableStateOf("") }
                // The handler fills this field and calls verifySms for a non-blank code that
                // arrives while the model is idle.
                SmsCodeCollector(SmsCodeReceivedHandler(vm, code))
                AuthField(code.value, { code.value = it }, labels.smsCode, keyboard = KeyboardType.Number)
                Button({ vm.verifySms(code.value) }, Modifier.fillMaxWidth(), enabled = !vm.busy) { Text("Войти") }
                // A new code needs the phone step again, with a fresh captcha.
                TextButton({ vm.authScreen = AuthScreen.SMS_PHONE; vm.loadCaptcha() }, content = labels.requestNewCode)
                TextButton({ vm.authScreen = AuthScreen.PASSWORD }, content = labels.backToPassword)
            }
            AuthScreen.REGISTER_PHONE -> {
                var phone by rememberSaveable { mutableStateOf("") }
                var answer by rememberSaveable { mutableStateOf("") }
                AuthField(phone, { phone = it }, labels.phoneField, placeholder = labels.countryCodeField, keyboard = KeyboardType.Phone)
                CaptchaBlock(vm, answer, { answer = it }, labels.refreshImageButton, labels.captchaCodeField, labels.loadCaptchaButton)
                Button({ vm.requestRegistration(phone, answer) }, Modifier.fillMaxWidth(), enabled = !vm.busy && vm.captcha != null) { Text("Получить код") }
                TextButton({ vm.authScreen = AuthScreen.PASSWORD }, content = labels.hasAccount)
            }
            AuthScreen.REGISTER_CODE -> {
                val code = rememberSaveable { mutableStateOf("") }
                // The same pattern as the SMS login, except the handler submits through
                // verifyRegistration.
                SmsCodeCollector(RegisterCodeReceivedHandler(vm, code))
                AuthField(code.value, { code.value = it }, labels.smsCodeField, keyboard = KeyboardType.Number)
                Button({ vm.verifyRegistration(code.value) }, Modifier.fillMaxWidth(), enabled = !vm.busy) { Text("Подтвердить") }
                TextButton({ vm.authScreen = AuthScreen.REGISTER_PHONE; vm.loadCaptcha() }, content = labels.back)
            }
            AuthScreen.REGISTER_PROFILE -> {
                var firstName by rememberSaveable { mutableStateOf("") }
                var lastName by rememberSaveable { mutableStateOf("") }
                var username by rememberSaveable { mutableStateOf("") }
                var email by rememberSaveable { mutableStateOf("") }
                var password by rememberSaveable { mutableStateOf("") }
                var confirmation by rememberSaveable { mutableStateOf("") }
                // Values are passed to completeRegistration as typed; this form does no checking,
                // including of the password match.
                AuthField(firstName, { firstName = it }, labels.nameRequired)
                AuthField(lastName, { lastName = it }, labels.surname)
                AuthField(username, { username = it }, labels.usernameLabel, supporting = labels.skipLater)
                AuthField(email, { email = it }, labels.emailLabel, keyboard = KeyboardType.Email)
                AuthField(password, { password = it }, labels.passwordRequired, secret = true)
                AuthField(confirmation, { confirmation = it }, labels.repeatPassword, secret = true)
                Button(
                    { vm.completeRegistration(firstName, lastName, username, email, password, confirmation) },
                    Modifier.fillMaxWidth(),
                    enabled = !vm.busy,
                ) { Text("Зарегистрироваться") }
                TextButton({ vm.authScreen = AuthScreen.PASSWORD }, content = labels.back)
            }
        }
    }
}

/** Fills and submits the code form with codes from incoming SMS while the form shows. */
@Composable
private fun SmsCodeCollector(handler: suspend (String) -> Unit) {
    // Keyed on Unit, so collection starts when the code screen enters composition and is cancelled
    // when it leaves. Codes arriving on other screens are not handled here.
    LaunchedEffect(Unit) { SmsCodeEvents.flow.collect { handler(it) } }
}

@Composable
private fun CaptchaBlock(
    vm: BralebexVm,
    answer: String,
    onAnswer: (String) -> Unit,
    refreshLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    answerLabel: @Composable () -> Unit,
    loadLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
) {
    val captcha = vm.captcha
    // Without a captcha, only the load button shows; the image, refresh button and answer field
    // stay hidden.
    if (captcha == null) {
        OutlinedButton(vm::loadCaptcha, enabled = !vm.busy, content = loadLabel)
        return
    }
    // Decoded again only when the image string changes. A prefix up to "base64," is dropped, such
    // as "data:image/png;base64,<payload>", and a string without that marker is decoded whole.
    val bitmap = remember(captcha.image) {
        runCatching {
            val bytes = Base64.decode(captcha.image.substringAfter("base64,"), Base64.DEFAULT)
            // A bad Base64 string or undecodable bytes give null, so no image shows but the answer
            // field still does.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
    bitmap?.let { Image(it, contentDescription = "CAPTCHA", modifier = Modifier.height(72.dp)) }
    TextButton(vm::loadCaptcha, enabled = !vm.busy, content = refreshLabel)
    AuthField(answer, onAnswer, answerLabel, keyboard = KeyboardType.Number)
}

@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    placeholder: (@Composable () -> Unit)? = null,
    supporting: (@Composable () -> Unit)? = null,
    secret: Boolean = false,
    keyboard: KeyboardType = if (secret) KeyboardType.Password else KeyboardType.Text,
) {
    // The secret flag both masks the text and, unless a keyboard is passed, picks the password
    // keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        placeholder = placeholder,
        supportingText = supporting,
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth(),
    )
}

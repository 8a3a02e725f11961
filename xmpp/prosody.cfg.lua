-- Prosody, the real XMPP server the chat runs on in tests and the start (Debian's prosody).
-- xmpp/start-prosody.sh sets PROSODY_DATA to a fresh temp dir and starts it.
run_as_root = true
daemonize = false
data_path = os.getenv("PROSODY_DATA")
pidfile = os.getenv("PROSODY_DATA") .. "/prosody.pid"
log = { info = os.getenv("PROSODY_DATA") .. "/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "offline"; "ping" }
modules_disabled = { "tls"; "s2s" }
c2s_ports = { 5222 }
interfaces = { "127.0.0.1" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "im.example"

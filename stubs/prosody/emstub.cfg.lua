-- Prosody configuration of the XMPP server stand-in (the Openfire server of the app's Openfire/XMPP mode).
-- Run in the foreground, on 127.0.0.1 only:
--   EMSTUB_XMPP_PORT=5222 EMSTUB_XMPP_DATA=/tmp/emstub-xmpp EMSTUB_XMPP_DOMAIN=emstub.local \
--     prosody -F --config stubs/prosody/emstub.cfg.lua
-- Accounts: prosodyctl --config stubs/prosody/emstub.cfg.lua register "<id>|<ryudid>" <domain> <password>
-- (emserver.Prosody does both from the server stand-in's store; the password is what getopenfiretoken hands out).
-- No TLS (the app's Smack connection has security mode disabled), SASL PLAIN over the plain socket.
-- The app's custom IQs (namespace http://zalmevel.com.cn/...) belong to a vendor server plugin: Prosody
-- answers them with service-unavailable errors.

local port = tonumber(ENV_EMSTUB_XMPP_PORT or "5222")
local data = ENV_EMSTUB_XMPP_DATA or "/tmp/emstub-xmpp"
local domain = ENV_EMSTUB_XMPP_DOMAIN or "emstub.local"

run_as_root = true
data_path = data
pidfile = data .. "/prosody.pid"
certificates = data
log = { info = data .. "/prosody.log" }

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { port }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
c2s_direct_tls_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "presence"; "message"; "iq"; "ping"; "time"; "version"; "offline";
}
modules_disabled = { "s2s"; "tls"; "http"; "bosh"; "websocket"; "admin_shell"; "posix" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"
allow_registration = false

VirtualHost (domain)

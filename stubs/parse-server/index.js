// The app's Parse back end: the real parse-server on PostgreSQL (see start.sh), with the app id and client key of
// res/values/strings.xml (custom_app_id, custom_client_key), at http://127.0.0.1:1337/parse/ (custom_server).
const { ParseServer } = require('parse-server');
const port = Number(process.env.PARSE_PORT || 1337);
ParseServer.startApp({
  appId: 'zenrelio-keyboard',
  clientKey: 'zenrelio-keyboard-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'zenrelio-keyboard-master',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse@127.0.0.1:55432/parse',
  serverURL: `http://127.0.0.1:${port}/parse`,
  port, host: '127.0.0.1', mountPath: '/parse',
  allowClientClassCreation: true,
}).catch((e) => { console.error(e); process.exit(1); });

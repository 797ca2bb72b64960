-- Example settings for local runs and tests: every mail goes to GreenMail on this machine
-- (SMTP 3025, POP3 3110, login miteza@localhost / clave). Can be run again.
DELETE FROM siafd04.srvcorreos;
INSERT INTO siafd04.srvcorreos VALUES
    ('servidorCorreos', '127.0.0.1', 3025, 'miteza@localhost', 'clave', NULL, NULL),
    ('servidorCorreos_pop3', NULL, NULL, NULL, NULL, '127.0.0.1', 3110);

DELETE FROM siafd04.procorreos;
INSERT INTO siafd04.procorreos VALUES
    ('miteza', 'pagos@localhost', 'Pagos recibidos en Banco BANCOEJEMPLO', 'Pagos de cuotas MITEZA recibidos en Banco BANCOEJEMPLO',
     'soporte@localhost', 'Fallo el proceso MITEZA');

DELETE FROM siafd04.procorreoscc;
INSERT INTO siafd04.procorreoscc VALUES ('miteza', 'copia@localhost');

DELETE FROM siafd04.sclif05 WHERE digide IN (41, 43);
INSERT INTO siafd04.sclif05 VALUES
    (43, '01', '3025'),
    (43, '02', '127.0.0.1'),
    (43, '03', 'miteza@localhost'),
    (43, '04', 'clave'),
    (41, '01', 'ficensa@localhost'),
    (41, '02', 'copia1@localhost'),
    (41, '03', 'copia2@localhost'),
    (41, '04', 'copia3@localhost');
